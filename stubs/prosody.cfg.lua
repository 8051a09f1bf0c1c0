-- stubs/prosody.cfg.lua - Prosody 0.12 config for the local XMPP server that replaces the app's
-- public-room chat server (media.example, rooms <name>@conference.media.example). Started and
-- stopped by stubs/start.sh / stubs/stop.sh; 127.0.0.1:5222 only, no TLS, anonymous logins.
-- Runtime files go under stubs/run/prosody (start.sh passes its absolute path as STUBS_PROSODY).
local dir = ENV_STUBS_PROSODY or "stubs/run/prosody"

run_as_root = true                  -- start.sh may run as root; prosody hangs as root without this
data_path = dir .. "/data"
certificates = dir .. "/certs"      -- empty folder: no TLS offered
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
component_interfaces = { "127.0.0.1" }

modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
modules_disabled = { "s2s"; "offline" }

-- Smack 3 has no SCRAM and the stream is plain loopback TCP.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
storage = "internal"

VirtualHost "media.example"
  authentication = "anonymous"      -- the app logs in with loginAnonymously()

Component "conference.media.example" "muc"
  muc_room_locking = false          -- a room created by join() is usable at once by others
  restrict_room_creation = false
  muc_room_default_history_length = 20
