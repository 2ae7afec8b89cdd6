#!/usr/bin/env bash
# Starts the project's private MariaDB server (installing Debian's mariadb-server when missing),
# then makes the database anew from src/main/resources/db/schema.sql and seed.sql.
# Settings (environment): DB_PORT (3307), DB_NAME (erp_sso), DB_USER (erp), DB_PASSWORD (erp),
# DB_DIR (.run/mariadb under the project).
set -euo pipefail
cd "$(dirname "$0")/.."
DB_PORT=${DB_PORT:-3307}
DB_NAME=${DB_NAME:-erp_sso}
DB_USER=${DB_USER:-erp}
DB_PASSWORD=${DB_PASSWORD:-erp}
DB_DIR=${DB_DIR:-$PWD/.run/mariadb}
SOCKET=$DB_DIR/mysqld.sock

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
export PATH=$PATH:/usr/sbin

mkdir -p "$DB_DIR"
cat > "$DB_DIR/my.cnf" <<CNF
[mysqld]
datadir=$DB_DIR/data
socket=$SOCKET
port=$DB_PORT
bind-address=127.0.0.1
pid-file=$DB_DIR/mysqld.pid
log-error=$DB_DIR/error.log
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_unicode_ci
skip-log-bin
user=root
CNF

client() { mariadb --defaults-file=/dev/null --protocol=socket -S "$SOCKET" -uroot "$@"; }

if ! client -e 'select 1' >/dev/null 2>&1; then
    if [ ! -d "$DB_DIR/data/mysql" ]; then
        mariadb-install-db --defaults-file="$DB_DIR/my.cnf" --auth-root-authentication-method=normal >/dev/null
    fi
    (setsid mariadbd --defaults-file="$DB_DIR/my.cnf" >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do
        client -e 'select 1' >/dev/null 2>&1 && break
        sleep 1
    done
fi

client <<SQL
DROP DATABASE IF EXISTS $DB_NAME;
CREATE DATABASE $DB_NAME CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'%';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost';
SQL
client --default-character-set=utf8mb4 "$DB_NAME" < src/main/resources/db/schema.sql
client --default-character-set=utf8mb4 "$DB_NAME" < src/main/resources/db/seed.sql
echo "MariaDB ready on 127.0.0.1:$DB_PORT, database $DB_NAME"
