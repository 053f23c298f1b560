#!/usr/bin/env bash
# Turns the AARs that Maven resolved into something javac/kotlinc/Robolectric can use:
#  - classes.jar (+ libs/*.jar) of main-scope AARs -> target/classes, of test-only AARs -> target/test-classes
#  - aapt over app res + every AAR's res -> R.java for the app and each library package, and
#    target/resources.ap_ (the resource APK Robolectric loads in binary-resources mode).
# Usage: android-res.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; T=$2
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

X=$T/aar/exploded
mkdir -p "$X" "$T/classes" "$T/test-classes"
explode() { # $1 = aar file -> prints exploded dir
  local d="$X/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    # AGP 7+ writes resource XML that aapt (v1) rejects: <id name=".."/> and
    # <attr name="android:x" format=".."/> inside <declare-styleable>.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} + 2>/dev/null || true
    touch "$d/.done"
  fi
  echo "$d"
}
add_classes() { # $1 = exploded dir, $2 = output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

RES_ARGS=(); PKGS=()
for aar in "$T"/aar/all/*.aar; do
  d=$(explode "$aar")
  if [ -f "$T/aar/main/$(basename "$aar")" ]; then add_classes "$d" "$T/classes"; else add_classes "$d" "$T/test-classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  fi
done
PKGS+=(com.module) # the maker's module R (stubs/res)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# framework attributes newer than API 29 (e.g. android:lStar from androidx.core >= 1.7)
"$AAPT" package -f -x -M "$BASE/src/build/framework-stub/AndroidManifest.xml" \
  -S "$BASE/src/build/framework-stub/res" -F "$T/framework-stub.apk"

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$T/framework-stub.apk" \
  -S "$BASE/src/main/res" -S "$BASE/stubs/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_" 2> >(grep -v -e 'ResTable_typeSpec entry count inconsistent' -e 'is beyond type entryCount' >&2)
echo "android-res: $(ls "$T"/aar/all/*.aar | wc -l) AARs, R for $APP_PKG + ${#PKGS[@]} library packages, $T/resources.ap_"
