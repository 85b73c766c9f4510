#!/usr/bin/env bash
# Starts the stand-in diary server (stubs/server) on loopback and runs PhoneStart, which plays the
# phone: it launches the app under Robolectric against that server and saves two screenshots.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" server.DiaryServer "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q -B surefire:test -Dtest=PhoneStart -Dserver.address="http://127.0.0.1:$port"
