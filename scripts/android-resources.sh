#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars: their classes go into <target>/classes, their
# resources (rewritten where Debian's aapt rejects aapt2 syntax) into <target>/aar-res. One aapt run
# then makes every R class and the resource APK, and Robolectric is pointed at that APK.
set -euo pipefail
target=$(cd "$1" && pwd)
top=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# R packages that the app's code reads besides the manifest's own; all share the one merged R.
app_packages="com.tormelin.bookread com.tormelin.reader com.tormelin.welfare com.tormelin.commonlib
com.jr.cdxs.frreader com.tormelin.imageviewlib com.tormelin.desk com.tormelin.push com.fenberen.pay.base
com.tormelin.advertise.toponadvertise com.tormelin.audiobook com.tormelin.advertise.admob"

rm -rf "$target/aar-x" "$target/aar-res"
mkdir -p "$target/aar-x" "$target/aar-res" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

packages="$app_packages"
res_args=()
[ -d src/main/res ] && res_args+=(-S "$top/src/main/res")
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  x="$target/aar-x/$name"
  unzip -q -o "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    # META-INF/*.kotlin_module stays: Kotlin finds the top-level functions through it.
    # Exit code 11: the jar has no manifest to leave out.
    [ -e "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; }
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages $pkg"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    cp -r "$x/res" "$target/aar-res/$name"
    res_args+=(-S "$target/aar-res/$name")
  fi
done

# SmartRefreshLayout's AARs were built against the old support library: point them at AndroidX.
java "$top/scripts/Jetify.java" "$target/classes/com/scwang"

# aapt2 syntax that aapt rejects, rewritten in the copies. android:lStar (API 31, unknown to API 29's
# framework) becomes an app attribute whose R.styleable index keeps the name the library reads.
find "$target/aar-res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
  s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
  s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
  s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="$1" type="fraction">$2<\/item>/g;
  s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g;'
# Folders for API 31 and later name framework attributes that API 29's aapt does not know.
find "$target/aar-res" -depth -type d -regex '.*/[a-z-]*-v3[1-9]' -exec rm -rf {} +
find "$target/aar-res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'

assets=()
[ -d src/main/assets ] && assets=(-A "$top/src/main/assets")
extra=$(echo $packages | tr ' ' '\n' | sort -u | grep -vx "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)" | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
bash "$top/scripts/r-aliases.sh" "$target/generated-sources/r"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
EOF
