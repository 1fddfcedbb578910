#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, merges their classes for the class paths, and makes R.java,
# the resource apk and Robolectric's test_config.properties with Debian's aapt.
# Args: the aar folder (holding main/ and all/), the project's root, Maven's compile class path.
set -euo pipefail
aar="$1"; root="$2"; cp="$3"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aar/x" "$aar/main-classes" "$aar/test-classes" "$aar/test-config" "$aar/android-extra"
mkdir -p "$aar/x" "$aar/main-classes" "$aar/test-classes" "$aar/test-config/com/android/tools"

resdirs=(); packages=()
for f in "$aar"/all/*.aar; do
  name=$(basename "$f" .aar); dir="$aar/x/$name"
  unzip -q -o "$f" -d "$dir"
  target="$aar/test-classes"; [ -f "$aar/main/$name.aar" ] && target="$aar/main-classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target" -x 'META-INF/MANIFEST.MF'
  done
  if [ "$target" = "$aar/main-classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 refuses the <id name="..."/> shorthand.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Public framework attributes newer than framework-res's API 29, under their real ids from android-all.
extra="$aar/android-extra"; mkdir -p "$extra/res/values"
allJar=$(tr ':' '\n' <<<"$cp" | grep android-all | head -1)
{
  echo '<resources>'
  for a in lStar; do
    id=$(javap -cp "$allJar" -constants 'android.R$attr' | sed -n -E "s/.* int $a = (-?[0-9]+);/\1/p")
    printf '<attr name="%s" format="float"/><public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$a" "$id"
  done
  echo '</resources>'
} > "$extra/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$extra/AndroidManifest.xml"
aapt package -f -x -M "$extra/AndroidManifest.xml" -S "$extra/res" -I "$framework" -F "$extra/android-extra.apk" 2>/dev/null

mkdir -p "$root/target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" \
  -I "$framework" -I "$extra/android-extra.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$root/target/generated-sources/r" -F "$aar/resources.apk" 2>&1 | grep -v 'beyond type entryCount' || true
[ -f "$aar/resources.apk" ] || { echo "aapt failed" >&2; exit 1; }

cat > "$aar/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$aar/resources.apk
android_custom_package=com.dalmedor.yaniongo
PROPS
