#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the support library's AARs (Maven puts
# none on a class path), makes R with aapt, tells Robolectric where the linked resources are, and
# makes the self-signed certificate that the stub server (stubs/) serves https with.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=() pkgs=()
unpack() { # $1 aar, $2 where its classes go
  local d="$t/aar-x/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; rm -rf "$2/META-INF"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
  return 0
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do unpack "$a" "$t/test-classes"; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

ks="$t/stub-keystore.p12"
[ -f "$ks" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.shop.example" \
  -ext "SAN=dns:www.shop.example,dns:www.grocery-store.example,dns:www.grocer.example,dns:play.google.com,dns:secure.ccavenue.com" \
  -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit >/dev/null 2>&1
