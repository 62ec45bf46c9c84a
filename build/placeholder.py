#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per drawable, a small PNG in src/main/res/drawable.
Usage: placeholder.py NAME [NAME ...]  (colour from the name: pressed/on/selected states get a darker or green shade)."""
import struct, sys, zlib, hashlib, os

def png(path, w, h, rgba_at):
    raw = b"".join(b"\0" + b"".join(bytes(rgba_at(x, y)) for x in range(w)) for y in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def colour(name):
    n = name.lower()
    if any(k in n for k in ("press", "_sel", "selected", "_down", "focus")): return (40, 70, 140)
    if any(k in n for k in ("_on", "open", "online", "arm")): return (40, 160, 70)
    if any(k in n for k in ("_off", "close", "offline", "disable", "gray", "grey")): return (150, 150, 150)
    if any(k in n for k in ("alarm", "sos", "panic", "warn", "red", "del")): return (200, 50, 50)
    d = hashlib.md5(n.encode()).digest()
    return (60 + d[0] % 140, 60 + d[1] % 140, 60 + d[2] % 140)

out = "src/main/res/drawable"
os.makedirs(out, exist_ok=True)
for name in sys.argv[1:]:
    c = colour(name) + (255,)
    round_ = any(k in name.lower() for k in ("icon", "ic_", "btn", "dot", "point", "circle"))
    s = 32
    def at(x, y, c=c):
        if round_ and (x - 15.5) ** 2 + (y - 15.5) ** 2 > 16 ** 2: return (0, 0, 0, 0)
        return c
    png(os.path.join(out, name + ".png"), s, s, at)
