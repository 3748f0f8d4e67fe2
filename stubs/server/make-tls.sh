#!/bin/sh
# Remakes the stand-in server's self-signed TLS files in tls/ (they are committed):
#   server.p12      key and certificate the server presents on port 443 (PKCS12, password changeit)
#   truststore.p12  that certificate as a trusted entry, for -Djavax.net.ssl.trustStore (no password needed)
#   server.pem      the same certificate in PEM, for curl --cacert
set -e
cd "$(dirname "$0")/tls"
rm -f server.p12 truststore.p12 server.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=www.vendor.example, O=Stub music service" \
  -ext "SAN=dns:www.vendor.example,dns:www.player-vendor.example,dns:api.service.example,dns:api.player.example,dns:app.music-backend.example,dns:app.playcount.example" \
  -storetype PKCS12 -keystore server.p12 -storepass changeit
keytool -exportcert -rfc -alias server -keystore server.p12 -storepass changeit -file server.pem
# certificates unencrypted and no MAC: the JVM reads it with or without trustStorePassword
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
  -importcert -noprompt -alias stub-server -file server.pem \
  -storetype PKCS12 -keystore truststore.p12 -storepass changeit
