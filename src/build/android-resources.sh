#!/usr/bin/env bash
# Does for this Maven build what Gradle's Android plugin would (see shared build notes): unpacks each AAR's
# classes onto the class path, makes the R classes of the app and of every library package with Debian's
# aapt, writes com.example.BuildConfig from the Maven properties, and tells Robolectric where the manifest
# and the resources are.
# Usage: android-resources.sh BUILD_DIR SUPABASE_URL SUPABASE_ANON_KEY GEMINI_BASE_URL OPENROUTER_BASE_URL
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
gen=$out/generated-sources/android
mkdir -p "$out/aar" "$out/classes" "$gen/com/example" "$out/test-classes/com/android/tools"

cat > "$gen/com/example/BuildConfig.java" <<EOF
package com.example;

/** Settings filled at build time from the Maven properties in pom.xml, as Android's BuildConfig is. */
public final class BuildConfig {
    public static final String SUPABASE_URL = "$2";
    public static final String SUPABASE_ANON_KEY = "$3";
    public static final String GEMINI_BASE_URL = "$4";
    public static final String OPENROUTER_BASE_URL = "$5";

    private BuildConfig() {
    }
}
EOF

packages=()
resdirs=()
for aar in "$out"/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    # aapt v1 knows neither android:lStar (API 31) nor the <id> tag.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item name="\1" type="id"/>|g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${resdirs[@]}" \
  --custom-package com.example --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$out/resources.ap_"

# androidx.core's styleable lost android:lStar above; its code still names the index.
core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  sed -i 's|\(public static final int ColorStateListItem_lStar *= *[0-9]*;\)|\1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;|' "$core_r"
fi

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.example
EOF
