#!/usr/bin/env bash
# Settings that point the app's fixed host names at the stand-in server on this machine (stubs/host):
# a hosts file (jdk.net.hosts.file) and a self-signed certificate for every name in stubs/hosts.txt,
# with the truststore the tests' JVM trusts it by (javax.net.ssl.trustStore).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
[ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt stubs/hosts.txt ] && exit 0
rm -rf "$out" && mkdir -p "$out"
{ echo "127.0.0.1 localhost"; sed 's/^/127.0.0.1 /' stubs/hosts.txt; } > "$out/hosts"
san=$(sed 's/^/dns:/' stubs/hosts.txt | paste -sd, -),dns:localhost,ip:127.0.0.1
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" 2>/dev/null
keytool -exportcert -keystore "$out/server.p12" -storepass changeit -alias standin -file "$out/standin.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias standin -file "$out/standin.cer" 2>/dev/null
