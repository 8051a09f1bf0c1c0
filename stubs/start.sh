#!/bin/bash
# stubs/start.sh - starts the local stand-ins for the app's servers: stubs/server/Server.java (the
# HTTPS backend that replaces every https://*.example host the app calls, on 127.0.0.1:443) and
# prosody with stubs/prosody.cfg.lua (the XMPP server of the public rooms, 127.0.0.1:5222).
# Idempotent: makes what stubs/run/ lacks (certificate, trust store, hosts file) and starts what is
# not running, then waits until both ports answer. Stop with stubs/stop.sh.
# Usage, from the project root: bash stubs/start.sh
set -e
cd "$(dirname "$0")/.."
RUN=stubs/run
PW=changeit
HOSTS="service.example chat.example media.example chatmedia.example sms-register.example
transfer-service.example chatline.example app-server.example app-backend.example"
mkdir -p $RUN/prosody/data $RUN/prosody/certs

# One self-signed key pair naming every host, and the trust store the app's JVM uses for it.
if [ ! -f $RUN/server.p12 ] || [ ! -f $RUN/truststore.p12 ]; then
  rm -f $RUN/server.p12 $RUN/truststore.p12 $RUN/server.crt
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' $h; done)dns:localhost,ip:127.0.0.1
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
    -ext "SAN=$SAN" -keystore $RUN/server.p12 -storetype PKCS12 -storepass $PW -keypass $PW
  keytool -exportcert -rfc -alias server -keystore $RUN/server.p12 -storepass $PW -file $RUN/server.crt
  keytool -importcert -noprompt -alias stub-server -file $RUN/server.crt -keystore $RUN/truststore.p12 \
    -storetype PKCS12 -storepass $PW
fi
{ echo "127.0.0.1 localhost"; echo "127.0.0.1" $HOSTS; } > $RUN/hosts

running() { # pid file, word its command line holds
  [ -f "$1" ] && tr '\0' ' ' 2>/dev/null < /proc/"$(cat "$1")"/cmdline | grep -q "$2"
}
if ! running $RUN/server.pid Server.java; then
  nohup java stubs/server/Server.java $RUN stubs/server/seed.txt > $RUN/server.log 2>&1 &
  echo $! > $RUN/server.pid
fi
if ! running $RUN/prosody.pid prosody; then
  STUBS_PROSODY="$PWD/$RUN/prosody" nohup prosody --config stubs/prosody.cfg.lua -F > $RUN/prosody/stdout.log 2>&1 &
  echo $! > $RUN/prosody.pid
fi

up() { # the backend logs "listening" once bound; prosody is up when 5222 answers
  grep -q listening $RUN/server.log && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}
for i in $(seq 1 120); do
  up && break
  running $RUN/server.pid Server.java || { echo "backend did not start; see $RUN/server.log" >&2; exit 1; }
  running $RUN/prosody.pid prosody || { echo "prosody did not start; see $RUN/prosody/" >&2; exit 1; }
  sleep 0.5
done
up || { echo "servers did not come up in 60 s; see $RUN/server.log and $RUN/prosody/" >&2; exit 1; }
echo "backend https://127.0.0.1:443 (pid $(cat $RUN/server.pid)), prosody 127.0.0.1:5222 (pid $(cat $RUN/prosody.pid))"
