#!/bin/bash
# Android resource step, run by Maven (generate-sources):
#  - unpacks every AAR that the build depends on and puts its classes into target/classes;
#  - runs Debian's aapt over src/main/res and each AAR's res/, linked against the android-all jar
#    given as $1: R classes (app's in package `app`, one for each AAR's package) and
#    target/minigif.ap_, the resource package that Robolectric loads;
#  - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
LINK_JAR="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
AAR_DIR="$T/aar-unpacked"
GEN="$T/generated-sources/r"
rm -rf "$AAR_DIR" "$GEN"
mkdir -p "$AAR_DIR" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res")
packages=()
for aar in "$T"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$AAR_DIR/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null || true
  fi
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && unzip -q -o "$lib" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt rejects <id name="x"/> in values files
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')"
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$LINK_JAR" -J "$GEN" --custom-package app --extra-packages "$extra" \
  -F "$T/minigif.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/minigif.ap_
android_custom_package=app
EOF
