#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per drawable, a small PNG in src/main/res/drawable.
Usage: placeholder.py [NAME ...]  (no NAME: every PNG there; colour from the name: pressed/on/selected states get a
darker or green shade; FIXED sets colour and shape where the name's words would not tell states apart)."""
import struct, sys, zlib, hashlib, os

def png(path, w, h, rgba_at):
    raw = b"".join(b"\0" + b"".join(bytes(rgba_at(x, y)) for x in range(w)) for y in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

GREY, GREEN, RED = (150, 150, 150), (40, 170, 70), (210, 50, 50)
# name: (colour, round)
FIXED = {"bg_triggered": ((200, 50, 50), True), "bg_triggered_german": ((200, 50, 50), True),
         "bg_triggered_english_batterie_low": ((240, 180, 20), False),
         "bg_triggered_german_batterie_low": ((240, 180, 20), False),
         "btn_checkbox_h": ((40, 110, 200), False), "btn_checkbox_n": ((225, 225, 225), False),
         "btn_gateway_arm_offline": (GREY, True), "btn_gateway_disarm": ((220, 140, 40), True),
         "btn_poweron_n": ((40, 160, 70), True), "btn_poweroff_n": ((190, 190, 190), True),
         "disarm01": ((40, 160, 70), False), "disarm02": ((30, 110, 210), False), "disarm03": ((150, 60, 190), False),
         "ic_name_g": (GREEN, False), "ic_name_r": (RED, False), "ic_name_gr": (GREY, False),
         "icon_name_g": (GREEN, True), "icon_name_r": (RED, True), "icon_name_gr": (GREY, True)}
for m in ("alarm", "alarmphone", "phone"):
    FIXED.update({"btn_arm_%s_n" % m: ((150, 210, 160), True), "btn_arm_%s_d" % m: ((110, 120, 170), True),
                  "btn_disarm_%s_n" % m: ((175, 175, 175), True)})
for m in ("door", "ipcam", "pir", "raditor", "siren", "smartplug", "smoke", "sos", "temperature", "vibration", "water"):
    FIXED["btn_%s_d" % m] = ((170, 170, 170), True)

def colour(name):
    n = name.lower()
    if n in FIXED: return FIXED[n][0]
    if any(k in n for k in ("press", "_sel", "selected", "_down", "focus")): return (40, 70, 140)
    if any(k in n for k in ("_on", "open", "online", "arm")): return (40, 160, 70)
    if any(k in n for k in ("_off", "close", "offline", "disable", "gray", "grey")): return (150, 150, 150)
    if any(k in n for k in ("alarm", "sos", "panic", "warn", "red", "del")): return (200, 50, 50)
    d = hashlib.md5(n.encode()).digest()
    return (60 + d[0] % 140, 60 + d[1] % 140, 60 + d[2] % 140)

out = "src/main/res/drawable"
os.makedirs(out, exist_ok=True)
for name in sys.argv[1:] or sorted(f[:-4] for f in os.listdir(out) if f.endswith(".png")):
    if name == "shadow":  # the sliding menu's edge: black, fading in from the left
        png(os.path.join(out, name + ".png"), 8, 32, lambda x, y: (0, 0, 0, 40 + 15 * x))
        continue
    c = colour(name) + (255,)
    round_ = FIXED[name][1] if name in FIXED else any(k in name.lower() for k in ("icon", "ic_", "btn", "dot", "point", "circle"))
    s = 32
    def at(x, y, c=c):
        if round_ and (x - 15.5) ** 2 + (y - 15.5) ** 2 > 16 ** 2: return (0, 0, 0, 0)
        return c
    png(os.path.join(out, name + ".png"), s, s, at)
