#!/usr/bin/env bash
# Stand-in for the app's chat server: Debian's prosody from the private config prosody.cfg.lua,
# kept in $K12_CHAT_DIR (default /tmp/k12-chat), domain $K12_CHAT_DOMAIN (default chat.example,
# = Globals.CHAT_DOMAIN), on 127.0.0.1:5222.
#   chat.sh start          registers a chat account for every parent and teacher of
#                          stubs/server/seed.json (password = Globals.CHAT_PASSWORD), starts prosody
#   chat.sh stop           stops it
#   chat.sh register <id>  creates one account (the server stand-in calls it when a user registers)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${K12_CHAT_DIR:-/tmp/k12-chat}
domain=${K12_CHAT_DOMAIN:-chat.example}
password=admin
cfg=$dir/prosody.cfg.lua
pidfile=$dir/prosody.pid

setup() {
    mkdir -p "$dir/data" "$dir/certs"
    sed -e "s|@DIR@|$dir|g" -e "s|@DOMAIN@|$domain|g" "$here/prosody.cfg.lua" >"$cfg"
}
running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
register() { prosodyctl --config "$cfg" register "$1" "$domain" "$password" >/dev/null; }

case "${1:-}" in
start)
    running && { echo "chat server already running"; exit 0; }
    rm -rf "$dir/data"
    setup
    for id in $(python3 -c 'import json,sys; d=json.load(open(sys.argv[1]))
print(" ".join(x["id"] for x in d["members"] + d["teachers"]))' "$here/../server/seed.json"); do
        register "$id"
    done
    rm -f "$pidfile"
    prosody --config "$cfg" -D
    for _ in $(seq 100); do
        running && (echo >/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
        sleep 0.1
    done
    echo "chat server did not start, see $dir/prosody.log" >&2
    exit 1
    ;;
stop)
    running || exit 0
    pid=$(cat "$pidfile")
    kill -TERM "$pid"
    for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || exit 0; sleep 0.1; done
    echo "chat server did not stop" >&2
    exit 1
    ;;
register)
    [ -f "$cfg" ] || setup
    register "$2"
    ;;
*)
    echo "usage: $0 start|stop|register <id>" >&2
    exit 2
    ;;
esac
