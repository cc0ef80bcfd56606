#!/usr/bin/env bash
# Test-only TLS material: self-signed cert with SAN DNS names, a trust store holding it, a hosts file.
set -euo pipefail
D=${1:-target}/tls
[ -f "$D/truststore.p12" ] && [ -f "$D/hosts" ] && exit 0
rm -rf "$D"; mkdir -p "$D"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.example -ext SAN=dns:api.example,dns:quotes-api.example,dns:localhost,ip:127.0.0.1 \
  -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias server -file "$D/server.crt" \
  -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
printf '127.0.0.1 localhost api.example quotes-api.example\n' > "$D/hosts"
