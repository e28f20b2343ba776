#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the unpacked AARs' classes on the class path
# (target/classes, and target/test-classes for the test AARs), mends the few resource
# forms that Debian's aapt can't read, and links src/main/res with every AAR's res/
# into the R classes (target/generated-sources/r) and target/resources.ap_, which
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
fixed=$target/aar-res
gen=$target/generated-sources/r

mkdir -p "$target/classes" "$target/test-classes" "$gen"
for kind in main test; do
  for aar in "$aars/$kind"/*.aar; do
    dir=${aar%.aar}
    [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
    [ -f "$dir/classes.jar" ] || continue
    if [ $kind = main ]; then out=$target/classes; else out=$target/test-classes; fi
    unzip -qo "$dir/classes.jar" -d "$out" 
  done
done

rm -rf "$fixed"; mkdir -p "$fixed"
aapt dump resources "$framework" | sed -n 's#.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$target/framework-attrs.txt"
res_args=() packages=()
for dir in "$aars"/main/*/; do
  name=$(basename "$dir")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$fixed/$name"
  # framework-res.apk is Android 10: folders for API 30 and later name what it lacks
  find "$fixed/$name" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
  # <id name="x"/> in values files -> <item type="id" name="x"/>
  find "$fixed/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"( /|/)>#<item type="id" name="\1"/>#g' {} +
  # constraintlayout gives framework attrs a format again in its styleables
  find "$fixed/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  # styleables that name framework attrs newer than Android 10 (android:lStar) keep their
  # R field names through an app attr named android_<attr>, which is never set
  python3 - "$fixed/$name" "$target/framework-attrs.txt" <<'PY'
import glob, re, sys
known = set(open(sys.argv[2]).read().split())
for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>',
                 lambda m: m.group(0) if m.group(1) in known else '<attr name="android_%s" format="float"/>' % m.group(1), text)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
PY
  # material's layouts refer forward to ids that aapt doesn't know yet
  if [[ $name == material-* ]]; then
    find "$fixed/$name" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    # a fraction given as a dimen
    sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' "$fixed/$name/values/values.xml"
  fi
  res_args+=(-S "$fixed/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
packages+=(com.evmeria com.belnovik.common)
extra=$(IFS=:; echo "${packages[*]}")

# the app's assets and every AAR's (time4j's time zone data among them)
rm -rf "$gen" "$target/assets"; mkdir -p "$gen" "$target/assets"
for dir in "$aars"/main/*/assets "$base/src/main/assets"; do
  if [ -d "$dir" ]; then cp -r "$dir"/. "$target/assets/"; fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.evmeria.shrethis.appshare
PROPS
