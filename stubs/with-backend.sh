#!/usr/bin/env bash
# Runs a command against the backend stand-in (stubs/backend/Backend.java): reuses a backend already
# listening on 127.0.0.1:443 (and leaves it running), else starts one, waits until it answers, runs the
# command, stops it and exits with the command's status. Usage: stubs/with-backend.sh <command...>
# Locks in /tmp let runs overlap: one starts the backend at a time, and its starter stops it only after
# the runs that reused it have ended.
cd "$(dirname "$0")/.." || exit 1
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
exec 8>>/tmp/eml-backend.start.lock 9>>/tmp/eml-backend.use.lock
flock -x 8
if listening 443; then
	flock -s 9; flock -u 8
	"$@" 8>&- 9>&-; exit $?
fi
log="${BACKEND_LOG:-/tmp/eml-backend.$$.log}"
"${JAVA_HOME:+$JAVA_HOME/bin/}java" stubs/backend/Backend.java >"$log" 2>&1 8>&- 9>&- &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
for _ in $(seq 1 120); do
	listening 443 && break
	if ! kill -0 "$pid" 2>/dev/null; then echo "backend stand-in failed to start, see $log:" >&2; cat "$log" >&2; exit 1; fi
	sleep 0.5
done
listening 443 || { echo "backend stand-in not answering after 60 s, see $log" >&2; exit 1; }
echo "backend stand-in started (pid $pid, log $log)" >&2
flock -s 9; flock -u 8
"$@" 8>&- 9>&-
rc=$?
flock -x 8; flock -x 9
exit $rc
