#!/usr/bin/env bash
# Stops the Prosody that stubs/server/prosody-start.sh started: by the pid it wrote, nothing else.
set -euo pipefail
XMPP_DIR=${XMPP_DIR:-$(cd "$(dirname "$0")" && pwd)/../../target/prosody}
PIDFILE="$XMPP_DIR/server.pid"
[[ -f "$PIDFILE" ]] || { echo "no $PIDFILE"; exit 0; }
pid=$(cat "$PIDFILE")
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  echo "stopped prosody pid $pid"
fi
rm -f "$PIDFILE"
