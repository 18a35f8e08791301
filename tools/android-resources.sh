#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aar/main (app) and target/aar/test (test-only, e.g. androidx.test:monitor).
#  1. unzips each AAR; its classes.jar and libs/*.jar go into target/classes (or target/test-classes)
#  2. patches AAR resource syntax that aapt 1 rejects (harmless when nothing matches)
#  3. aapt: R.java (final ids) for the app package and every library package, and the resources apk
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-resources.sh <app-package> <framework-res.apk>   (cwd = project base dir)
set -euo pipefail
export LC_ALL=C
PKG=$1
FRAMEWORK=$2
T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt not found: run tools/setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes"

# 1. unzip the AARs; their classes onto the class paths
unpack() {  # <dir with *.aar> <classes dest>
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# 2. resources of every app AAR; app res first (first -S wins), then the AARs by name
RES_ARGS=(-S "$PWD/src/main/res")
PACKAGES=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  [ -d "$dir/res" ] || continue
  # aapt 1 rejects what aapt2 accepts:
  #   <attr format=".." name="android:x"/> in declare-styleable  (constraintlayout 2.x)
  #   <id name="x"/>                                            (lifecycle 2.3+, savedstate 1.1+)
  #   "@id/x" forward references in layouts                     (material 1.3+)
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  RES_ARGS+=(-S "$dir/res")
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
done < <(find "$T/aar/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort)

ASSETS=()
if [ -d "$PWD/src/main/assets" ]; then ASSETS=(-A "$PWD/src/main/assets"); fi

# 3. aapt 1: R.java for the app package and each library package (same ids, all final), resources apk
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# 4. what the Android Gradle plugin writes for Robolectric (4.18.1 reads manifest, apk, package)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-resources: ${#PACKAGES[@]} library R packages + $PKG; target/resources.ap_"
