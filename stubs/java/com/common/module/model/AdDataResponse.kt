// Stand-in for the maker's shared module (com.common.module.model.AdDataResponse), which is not
// served. The app only names it as the body type of a Retrofit call, so it carries no fields.
package com.common.module.model

class AdDataResponse
