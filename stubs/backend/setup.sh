#!/usr/bin/env bash
# Stand-in setup for the backend replacement (not the app): writes into folder $1 the JVM host-name
# file that sends the app's backend host names to this machine, the replacement's self-signed
# certificate (keystore.p12) and the trust store that trusts it (truststore.p12). Kept if present.
set -euo pipefail
dir=${1:-target/backend}
hosts="server.example classbrand.example api.classbrand.example update.example service.example logs.example ecard.example meeting.cloud.example"
mkdir -p "$dir"
echo "127.0.0.1 $hosts localhost $(hostname)" > "$dir/hosts"
[ -f "$dir/truststore.p12" ] && exit 0
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext "SAN=${san}dns:localhost,ip:127.0.0.1" -storetype PKCS12 \
    -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias backend -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$dir/backend.cer" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
