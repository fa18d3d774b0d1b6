#!/bin/sh
# Stand-in for the office's PostgreSQL server: starts a cluster of its own on this machine (in $PGDATA, on
# $PGPORT, as the postgres user, whose server refuses root) with the office database MotorDemo, its role sa
# and the schema beside this file. "pg.sh stop" stops it.
set -e
here=$(cd "$(dirname "$0")" && pwd)
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
PGDATA=${PGDATA:-/tmp/billing-pg}
PGPORT=${PGPORT:-55432}
run() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if [ "$1" = stop ]; then
    run "$bin/pg_ctl" -D "$PGDATA" -m fast stop
    exit
fi
[ -f "$PGDATA/postmaster.pid" ] && run "$bin/pg_ctl" -D "$PGDATA" -m fast stop || true
rm -rf "$PGDATA"
mkdir -p "$PGDATA"
[ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
run "$bin/initdb" -D "$PGDATA" --auth-local=trust --auth-host=scram-sha-256 > /dev/null
run "$bin/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w -o "-p $PGPORT -h 127.0.0.1 -k $PGDATA" start
run "$bin/psql" -q -v ON_ERROR_STOP=1 -h "$PGDATA" -p "$PGPORT" -d postgres \
    -c "create role sa login password 'DB_PASSWORD_PLACEHOLDER'" -c 'create database "MotorDemo" owner sa'
PGPASSWORD=DB_PASSWORD_PLACEHOLDER "$bin/psql" -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p "$PGPORT" -U sa -d MotorDemo \
    -f "$here/schema.sql"
