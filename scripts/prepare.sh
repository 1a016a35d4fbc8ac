#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (target/classes) and makes R for
# the app and every library package, plus target/resources.ap_ for Robolectric, with one aapt call.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native" src/main/assets
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 rejects <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$T/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# The stand-in of the native endpoint library (stubs/native), loaded through java.library.path.
if [ -f stubs/native/api-endpoints.c ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$T/native/libapi-endpoints.so" stubs/native/api-endpoints.c
fi
# TLS key of the server stand-in for https://exam-service.example (stubs/server), and a trust store
# holding its certificate that the tests' JVM uses (javax.net.ssl.trustStore in the pom).
if [ ! -f "$T/stub-trust.p12" ]; then
  rm -f "$T/stub-server.p12" "$T/stub-server.crt"
  keytool -genkeypair -noprompt -alias exam-service -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=exam-service.example -ext SAN=DNS:exam-service.example \
    -keystore "$T/stub-server.p12" -storetype PKCS12 -storepass stubserver -keypass stubserver
  keytool -exportcert -alias exam-service -keystore "$T/stub-server.p12" -storepass stubserver -file "$T/stub-server.crt"
  keytool -importcert -noprompt -alias exam-service -file "$T/stub-server.crt" \
    -keystore "$T/stub-trust.p12" -storetype PKCS12 -storepass stubserver
fi
