#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies (includeTypes=aar).
#  1. unzips every AAR; puts its classes.jar (+ libs/*.jar) into target/classes (test AARs -> target/test-classes)
#  2. runs aapt over src/main/res + every AAR's res: R.java for the app and each AAR package, and target/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

bash "$BASE/build-tools/install-aapt.sh"

GEN=$TARGET/generated-sources/aapt
mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

unpack_aars() {  # $1 = dir holding *.aar (from dependency:copy-dependencies), $2 = class output dir
  local a d j
  # copy-dependencies never deletes: drop what an earlier build unpacked, and (below) the .aar once used
  find "$1" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$2"
    done
    rm -f "$a"
  done
  return 0
}
unpack_aars "$TARGET/aars/main" "$TARGET/classes"
unpack_aars "$TARGET/aars/test" "$TARGET/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
# the AirPlay code and com.frame (the backend client library) import their own R
PKGS=(com.apps.airplay com.frame)
for d in "$TARGET"/aars/main/*/; do
  [ -d "$d" ] || continue
  # the support library's attributes clash with androidx's: its classes are used, its resources not
  grep -q 'package="android\.support' "${d}AndroidManifest.xml" && continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    RES_ARGS+=(-S "${d}res")
  fi
  # a library that has R.txt entries references its own R class at run time
  if [ -s "${d}R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
fi
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$GEN"/*
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" "${EXTRA[@]}" \
  -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.fennolor.fastscreen.tv
PROPS
echo "android-res: R for com.fennolor.fastscreen.tv ${PKGS[*]}"
