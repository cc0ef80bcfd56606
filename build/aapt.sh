#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (v1) for the app and every AAR library:
#   R.java for each package -> target/generated-sources/r, resource APK -> target/app-res.apk,
#   Robolectric's test_config.properties -> target/generated-test-resources/com/android/tools/
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
PKG=com.alvinex.christian
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt or framework-res.apk missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# AARs in Maven's resolution order, as written by dependency:build-classpath
IFS=: read -r -a AARS < "$T/aar/aars.txt" || true   # file has no final newline
for aar in "${AARS[@]}"; do            # unpack each AAR into target/aar/<artifact>-<version>/ once
  dir=$T/aar/$(basename "$aar" .aar)
  [ "$dir/AndroidManifest.xml" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  if command -v unzip >/dev/null; then unzip -q -o "$aar" -d "$dir"; else (cd "$dir" && jar xf "$aar"); fi
  # aapt v1 cannot read two aapt2-era forms found in AAR res/values: rewrite them
  #  <id name="x"/>  -> <item type="id" name="x"/>        (lifecycle-runtime/viewmodel 2.3.1, savedstate 1.1.0)
  #  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/>  (constraintlayout 2.0.1)
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    #  forward references @id/x to ids declared later in the same file (material 1.4.0 layouts) -> @+id/x
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  touch "$dir/AndroidManifest.xml"
done
res=(-S "$BASE/src/main/res")   # app first: first -S wins on duplicates
pkgs=()
for aar in "${AARS[@]}"; do
  dir=$T/aar/$(basename "$aar" .aar)
  [ -f "$dir/AndroidManifest.xml" ] || { echo "not unpacked: $dir" >&2; exit 1; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)

gen=$T/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -J "$gen" --extra-packages "$extra" \
  -F "$T/app-res.apk"

cfg=$T/generated-test-resources/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_merged_assets=$BASE/src/main/assets
android_custom_package=$PKG
PROPS
echo "aapt: $(( ${#res[@]} / 2 )) res dirs, R.java for $PKG + $(echo "$extra" | tr : '\n' | wc -l) library packages"
