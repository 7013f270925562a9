#!/usr/bin/env bash
# Runs Maven with the CMS stand-in (stubs/cms) serving on 127.0.0.1:$CMS_PORT (default 8765) and
# the app's MAIN_URL pointed at it, then stops the stand-in.
# Usage: bash scripts/with-cms.sh <maven arguments...>
set -u
cd "$(dirname "$0")/.."
PORT=${CMS_PORT:-8765}
mkdir -p target
java stubs/cms/CmsServer.java "$PORT" target/cms-logins.txt > target/cms.out 2>&1 &
CMS=$!
trap 'kill $CMS 2>/dev/null' EXIT
for i in $(seq 1 100); do
	curl -s -o /dev/null "http://127.0.0.1:$PORT/index.php/services/get_countries" && break
	sleep 0.2
done
mvn -B -Dcms.url="http://127.0.0.1:$PORT/" -Dcms.log="$PWD/target/cms-logins.txt" "$@"
