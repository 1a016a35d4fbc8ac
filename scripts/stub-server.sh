#!/usr/bin/env bash
# Starts the app's server stand-in (stubs/server) on this machine and keeps it running:
# http://books.example and http://lessons-api.example on port 80, https://exam-service.example on
# port 443 (loopback address; needs root for those ports). Log: stdout and target/stub-server.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -o test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java -cp "target/test-classes:$(cat target/test.classpath)" stubserver.StubServer
