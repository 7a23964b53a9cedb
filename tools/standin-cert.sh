#!/bin/bash
# Makes the key of the stand-in API server (stubs/standin/ApiServer) for the host names listed in
# stubs/standin/catalogue.json ("hosts") plus localhost: TARGET/standin/server.p12 (password standin),
# and a trust store TARGET/standin/trust.p12 (the JDK's CA certificates plus the stand-in certificate,
# password changeit) that the tests use as javax.net.ssl.trustStore. Kept once made.
set -euo pipefail
T=${1:-target}
D="$T/standin"
mkdir -p "$D"
[ -s "$D/server.p12" ] && [ -s "$D/trust.p12" ] && exit 0
rm -f "$D/server.p12" "$D/trust.p12" "$D/standin.crt"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
KT="$JH/bin/keytool"
HOSTS=$(tr -d '\n' < stubs/standin/catalogue.json | grep -o '"hosts": *\[[^]]*\]' | grep -o '"[a-z0-9.-]*\.[a-z]*"' | tr -d '"')
SAN="dns:localhost"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done
"$KT" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in API server" \
  -ext "SAN=$SAN" -storetype PKCS12 -keystore "$D/server.p12" -storepass standin -keypass standin >/dev/null 2>&1
"$KT" -exportcert -alias standin -keystore "$D/server.p12" -storepass standin -file "$D/standin.crt" >/dev/null 2>&1
"$KT" -importkeystore -srckeystore "$JH/lib/security/cacerts" -srcstorepass changeit \
  -destkeystore "$D/trust.p12" -deststoretype PKCS12 -deststorepass changeit -noprompt >/dev/null 2>&1
"$KT" -importcert -alias standin -file "$D/standin.crt" -keystore "$D/trust.p12" -storepass changeit -noprompt >/dev/null 2>&1
