-- Prosody module of the app's stand-in server (stubs/server): tells the stand-in's component (nxin_tap_to)
-- who sent each one-to-one chat message (body "1"), so the receipt the receiver sends there reaches the sender.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local target = module:get_option_string("nxin_tap_to", "component");

local function tap(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type == "chat" and stanza.attr.id and origin.username and stanza:get_child_text("body") == "1" then
		module:send(st.message({ from = module.host, to = target, type = "headline" })
			:tag("tap", { xmlns = "urn:standin:tap", id = stanza.attr.id,
				from = origin.username .. "@" .. origin.host, to = jid_bare(stanza.attr.to or "") }));
	end
end

module:hook("pre-message/bare", tap, 1);
module:hook("pre-message/full", tap, 1);
