#!/bin/bash
# stubs/stop.sh - stops the local stand-ins that stubs/start.sh started (the HTTPS backend
# stand-in stubs/server/Server.java and prosody), each by the pid in its stubs/run/ pid file.
# Usage, from the project root: bash stubs/stop.sh
cd "$(dirname "$0")/.."
for entry in server.pid:Server.java prosody.pid:prosody; do
  f=stubs/run/${entry%%:*}
  [ -f $f ] || continue
  pid=$(cat $f)
  if tr '\0' ' ' 2>/dev/null < /proc/$pid/cmdline | grep -q "${entry#*:}"; then
    kill $pid
    for i in $(seq 1 40); do [ -d /proc/$pid ] || break; sleep 0.25; done
    [ -d /proc/$pid ] && kill -9 $pid
  fi
  rm -f $f
done
exit 0
