// Stand-in for the maker's shared module (appbase.ApplicationBase), which is not served: the
// Application class the app's own Application extends.
package appbase

import android.app.Application

open class ApplicationBase : Application()
