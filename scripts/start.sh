#!/usr/bin/env bash
# Starts the program with what it needs: the database (scripts/db.sh), then the web application
# in Jetty on http://localhost:8080/ (JETTY_PORT to change it). Stop it with Ctrl+C.
set -euo pipefail
cd "$(dirname "$0")/.."
./scripts/db.sh
mkdir -p /tmp/erp-files/erp /tmp/erp-files/erp/reports
exec mvn -B -q jetty:run -Djetty.http.port="${JETTY_PORT:-8080}"
