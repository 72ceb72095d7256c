#!/usr/bin/env bash
# Settings that point the app's fixed host names at the stand-in server on this machine (stubs/host):
# a hosts file (jdk.net.hosts.file) and a self-signed certificate for every name in stubs/hosts.txt,
# with the truststore the tests' JVM trusts it by (javax.net.ssl.trustStore).
# The server's loopback address is the first argument (default 127.0.0.1).
set -euo pipefail
cd "$(dirname "$0")/.."
ip=${1:-127.0.0.1}
out=target/stubs
mkdir -p "$out"
{ echo "127.0.0.1 localhost"; sed "s/^/$ip /" stubs/hosts.txt; } > "$out/hosts"
[ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt stubs/hosts.txt ] && exit 0
rm -f "$out"/*.p12 "$out/standin.cer"
san=$(sed 's/^/dns:/' stubs/hosts.txt | paste -sd, -),dns:localhost
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" 2>/dev/null
keytool -exportcert -keystore "$out/server.p12" -storepass changeit -alias standin -file "$out/standin.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias standin -file "$out/standin.cer" 2>/dev/null
