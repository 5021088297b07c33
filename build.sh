#!/usr/bin/env bash
# Builds the app and runs its tests:  ./build.sh [maven goals and options]   (default: test)
# 1. installs Debian's aapt and framework resources when missing;
# 2. fetches the AARs (pom.xml, profile "aars") and unpacks each one's classes.jar and res/;
# 3. compiles the app's resources with the libraries' into build/app.ap_ and the R classes into build/gen;
# 4. runs Maven, which compiles Kotlin and Java together and runs the Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")"
B=build
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

AARS_SUM=$(sed -n '/<id>aars<\/id>/,/<\/profile>/p' pom.xml | md5sum | cut -d' ' -f1)
if [ "$(cat "$B/aars/.done" 2>/dev/null)" != "$AARS_SUM" ]; then
  rm -rf "$B/aars" "$B/aar-jars" "$B/aar-res"
  mvn -B -q -Paars dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory="$B/aars"
  mkdir -p "$B/aar-jars" "$B/aar-res"
  for aar in "$B"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    # KMP root artifacts are shells without classes
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then unzip -p "$aar" classes.jar > "$B/aar-jars/$name.jar"; fi
    if [ "$(unzip -Z1 "$aar" | grep -c '^libs/repackaged.jar$')" -gt 0 ]; then
      unzip -p "$aar" libs/repackaged.jar > "$B/aar-jars/emoji2-repackaged-${name##*-}.jar"
    fi
    if [ "$(unzip -Z1 "$aar" | grep -c '^res/.*[^/]$')" -gt 0 ]; then
      mkdir -p "$B/aar-res/$name"
      unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$B/aar-res/$name"
    fi
  done
  # Debian's aapt knows API 29: drop what it cannot read from the copies of the libraries' res
  python3 - "$B/aar-res" <<'PY'
import os, re, shutil, sys
root = sys.argv[1]
for lib in os.listdir(root):
    res = os.path.join(root, lib, "res")
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            t = open(p, encoding="utf-8").read()
            n = re.sub(r'\s*android:lStar="[^"]*"', "", t)
            n = re.sub(r'\s*<item name="android:lStar"[^<]*</item>', "", n)
            n = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", n)
            # an android: attr inside a declare-styleable may not give a format
            n = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                       lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), n)
            # <id name="x"/> is newer than this aapt
            n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
            if n != t:
                open(p, "w", encoding="utf-8").write(n)
PY
  echo "$AARS_SUM" > "$B/aars/.done"
fi

# resources: the app's own first, the libraries' overlaid beneath them
rm -rf "$B/gen" "$B/test-config" && mkdir -p "$B/gen" "$B/test-config/com/android/tools"
RES_ARGS=(-S src/main/res)
PKGS=()
for d in "$B"/aar-res/*/; do
  RES_ARGS+=(-S "${d}res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -A src/main/assets -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$B/gen" -F "$B/app.ap_" \
  -0 wav -0 mp3 -0 html
cat > "$B/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$B/app.ap_
android_custom_package=com.ixtania.syrobot
PROPS

mvn -B "${@:-test}"
