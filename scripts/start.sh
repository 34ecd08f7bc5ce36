#!/usr/bin/env bash
# Starts the program (StartProgramTest) with the backend stand-in (stubs/backend) answering at
# net_host; the stand-in's log of the requests goes to target/backend.log. Extra arguments go to mvn.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/backend/Backend.java > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
mvn -B test -Dtest=StartProgramTest "$@"
