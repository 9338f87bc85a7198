#!/bin/sh
# Backend stand-in (not part of the app): makes, once, the self-signed key of the stub server for
# 127.0.0.1/localhost and a trust store that the app's JVM uses (javax.net.ssl.trustStore).
# Usage: stubs/server/keys.sh WORK_DIR   (writes stub-server.p12 and stub-truststore.p12 there)
set -e
WORK=$1
mkdir -p "$WORK"
PASS=changeit
KEY=$WORK/stub-server.p12
TRUST=$WORK/stub-truststore.p12
if [ ! -f "$KEY" ]; then
    keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost, O=MEA backend stand-in" -ext "SAN=ip:127.0.0.1,dns:localhost" \
        -keystore "$KEY" -storetype PKCS12 -storepass $PASS -keypass $PASS >/dev/null 2>&1
    rm -f "$TRUST"
fi
if [ ! -f "$TRUST" ]; then
    keytool -exportcert -alias stub-server -keystore "$KEY" -storetype PKCS12 -storepass $PASS -rfc \
        -file "$WORK/stub-server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub-server -file "$WORK/stub-server.crt" \
        -keystore "$TRUST" -storetype PKCS12 -storepass $PASS >/dev/null 2>&1
fi

