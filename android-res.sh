#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, generate-sources).
#   $1 = target dir (dependency:copy-dependencies put the AARs in $1/aar-files/<scope>/)
#   $2 = optional regex of AARs (groupId.artifactId) whose res/ aapt must not see
# Unzips each AAR's classes into $1/classes (test scope: $1/test-classes), then runs aapt over
# the app's res and the AARs' res: $1/aapt/resources.ap_ (read by Robolectric) and R.java for
# the app and each AAR package with res in $1/generated-sources/aapt.
set -euo pipefail
TARGET=$(cd "$1" && pwd)
RES_SKIP=${2:-}
BASEDIR=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

explode() { # $1 = aar-files/<scope>, $2 = where their classes go
  local f dir jar
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    dir=$TARGET/aar/$(basename "$f" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$TARGET/aar-files/compile" "$TARGET/classes"
explode "$TARGET/aar-files/runtime" "$TARGET/classes"
explode "$TARGET/aar-files/test" "$TARGET/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
packages=()
for f in "$TARGET"/aar-files/compile/*.aar "$TARGET"/aar-files/runtime/*.aar; do
  [ -e "$f" ] || continue
  dir=$TARGET/aar/$(basename "$f" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ -z "$RES_SKIP" ] || ! [[ $(basename "$dir") =~ ^($RES_SKIP)$ ]]; then
      res_args+=(-S "$dir/res")
    fi
    packages+=("$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')")
  fi
done
OUT=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN"
extra_args=()
[ -d "$BASEDIR/src/main/assets" ] && extra_args+=(-A "$BASEDIR/src/main/assets")
[ ${#packages[@]} -gt 0 ] && extra_args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${extra_args[@]}" -J "$GEN" -F "$OUT/resources.ap_"
