-- Stand-in for the app's chat (XMPP) server: Debian's prosody, run by chat.sh from a private
-- folder (@DIR@ and @DOMAIN@ are filled in there). Plain c2s on 127.0.0.1:5222, no TLS (the
-- certs folder stays empty), plain password login, in-band registration on.
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
modules_disabled = { "s2s" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix"; }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
certificates = "@DIR@/certs"
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }
VirtualHost "@DOMAIN@"
