#!/usr/bin/env bash
# Starts the program with what it needs: the database (scripts/db.sh), the stand-in servers
# (Active Directory on 127.0.0.1:10389 with stubs/ad-users.ldif, the KIE server on 127.0.0.1:8180 with
# the processes of stubs/kie-steps.properties, GreenMail SMTP on 127.0.0.1:3025),
# then the web application in Jetty on http://localhost:8080/ (JETTY_PORT to change it).
# Ctrl+C stops all of them.
set -euo pipefail
cd "$(dirname "$0")/.."
./scripts/db.sh
mkdir -p .run /tmp/erp-files/erp/reports
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=.run/classpath.txt
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=.run
CP="target/classes:$(cat .run/classpath.txt)"
trap 'kill $(jobs -p) 2>/dev/null || true' EXIT
java -cp "$CP" standin.ActiveDirectoryServer stubs/ad-users.ldif 10389 > .run/ad.log 2>&1 &
java -cp "$CP" standin.KieServer stubs/kie-steps.properties 8180 > .run/kie.log 2>&1 &
java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
     -Dgreenmail.api.port=18025 -jar .run/greenmail-standalone-1.6.15.jar > .run/greenmail.log 2>&1 &
mvn -B -q jetty:run -Djetty.http.port="${JETTY_PORT:-8080}"
