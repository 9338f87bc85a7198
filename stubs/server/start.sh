#!/bin/sh
# Backend stand-in (not part of the app): builds and starts the stub marketplace/CMS server.
# Usage: stubs/server/start.sh [port] [work dir]
#   port      0 (default) picks a free port
#   work dir  key, truststore, classes and the URL file go here (default: stubs/server/target)
# Prints STUB_SERVER_URL=..., MARKET_URL=... and the JVM options the app needs; runs in the
# foreground (stop it with Ctrl-C or kill).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
PORT=${1:-0}
WORK=${2:-$HERE/target}
mkdir -p "$WORK"
WORK=$(cd "$WORK" && pwd)
PASS=changeit
KEY=$WORK/stub-server.p12
TRUST=$WORK/stub-truststore.p12

"$HERE/keys.sh" "$WORK"

M2=${M2_REPO:-$HOME/.m2/repository}/com/fasterxml/jackson/core
CP=$M2/jackson-databind/2.9.10.8/jackson-databind-2.9.10.8.jar:$M2/jackson-core/2.9.10/jackson-core-2.9.10.jar:$M2/jackson-annotations/2.9.10/jackson-annotations-2.9.10.jar
rm -rf "$WORK/stub-server"
mkdir -p "$WORK/stub-server"
javac -nowarn -encoding UTF-8 -cp "$CP" -d "$WORK/stub-server" "$HERE"/src/*.java

echo "JVM_OPTIONS=-Djavax.net.ssl.trustStore=$TRUST -Djavax.net.ssl.trustStorePassword=$PASS -Djavax.net.ssl.trustStoreType=PKCS12"
exec java -cp "$WORK/stub-server:$CP" StubServer "$PORT" "$HERE/data" "$KEY" $PASS "$WORK/stub-server.url"
