#!/usr/bin/env python3
"""Generate placeholder PNG/GIF art and XML drawables (pure Python, deterministic).

Run from anywhere:  python3 tools/gen_art.py
"""
import math
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res")


def png(w, h, pixel):
    """pixel(x, y) -> (r, g, b, a). Returns PNG bytes (8-bit RGBA)."""
    raw = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def gif(w, h, rgb):
    """A one-colour GIF89a; LZW data is a clear code plus one literal per pixel, re-clearing
    before the code table would widen, so every code stays 3 bits."""
    codes, run = [], 0
    for _ in range(w * h):
        if run == 0:
            codes.append(4)  # clear
        codes.append(0)
        run = (run + 1) % 2  # at most 2 literals per clear: table grows to 7 < 8
    codes.append(5)  # end of information
    bits = acc = 0
    out = bytearray()
    for c in codes:
        acc |= c << bits
        bits += 3
        while bits >= 8:
            out.append(acc & 0xFF)
            acc >>= 8
            bits -= 8
    if bits:
        out.append(acc)
    blocks = b"".join(bytes([len(out[i:i + 255])]) + out[i:i + 255] for i in range(0, len(out), 255))
    return (b"GIF89a" + struct.pack("<HHBBB", w, h, 0x80, 0, 0) + bytes(rgb) + b"\x00\x00\x00"
            + b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + b"\x02" + blocks + b"\x00\x3b")


def shape_png(size, inside, rgba, border=None):
    """One solid shape on a transparent background; optional 2px border colour."""
    def px(x, y):
        cx, cy = x + 0.5, y + 0.5
        if not inside(cx, cy):
            return (0, 0, 0, 0)
        if border and not all(inside(cx + dx, cy + dy) for dx, dy in ((2, 0), (-2, 0), (0, 2), (0, -2))):
            return border
        return rgba
    return png(size, size, px)


def rgba(hexstr, alpha=0xFF):
    return tuple(int(hexstr[i:i + 2], 16) for i in (0, 2, 4)) + (alpha,)


def tri(direction, s):  # solid triangle pointing left/right, with margins
    m = s * 0.2
    def inside(x, y):
        t = (x - m) / (s - 2 * m) if direction == "right" else (s - m - x) / (s - 2 * m)
        half = (s / 2 - m) * (1 - t)
        return 0 <= t <= 1 and abs(y - s / 2) <= half
    return inside


def disc(s, quarters=4):  # disc sector, clockwise from 12 o'clock
    r = s / 2 - 2
    def inside(x, y):
        dx, dy = x - s / 2, y - s / 2
        ang = math.degrees(math.atan2(dx, -dy)) % 360
        return dx * dx + dy * dy <= r * r and ang <= quarters * 90
    return inside


def rect(x1, y1, x2, y2):
    return lambda x, y: x1 <= x <= x2 and y1 <= y <= y2


def pause(s):
    return lambda x, y: s * 0.25 <= y <= s * 0.75 and (s * 0.25 <= x <= s * 0.42 or s * 0.58 <= x <= s * 0.75)


def cross(s):
    return lambda x, y: 4 <= x <= s - 4 and 4 <= y <= s - 4 and min(abs(x - y), abs(x + y - s)) <= 3.5


def bookmark(s):
    return lambda x, y: 12 <= x <= 36 and 6 <= y <= 42 and not (y > 32 and abs(x - 24) < (y - 32) * 1.2)


def write(rel, data):
    path = os.path.join(RES, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb" if isinstance(data, bytes) else "w") as f:
        f.write(data)


WHITE, BORDER = rgba("FFFFFF"), rgba("616161")
GREY, PRIMARY, DARK = rgba("9E9E9E"), rgba("00897B"), rgba("757575")
S = 48
ICONS = {
    "icon_surah": (rect(8, 8, 40, 40), rgba("2E7D32"), None),
    "icon_juz": (disc(S), rgba("EF6C00"), None),
    "icon_bookmark": (bookmark(S), rgba("C62828"), None),
    "ic_open_book_vector_3": (rect(4, 14, 44, 34), rgba("6A1B9A"), None),
    "ic_open_book_vector_4": (rect(4, 14, 44, 34), rgba("F9A825"), None),
    "ic_pause_white_vector": (pause(S), WHITE, BORDER),
    "ic_pause_primary_vector": (pause(S), PRIMARY, None),
    "play_dark_source": (tri("right", S), DARK, None),
    "play_primary_source": (tri("right", S), PRIMARY, None),
    "ic_left_flat_arrow_grey": (tri("left", S), GREY, None),
    "ic_left_flat_arrow_white": (tri("left", S), WHITE, BORDER),
    "ic_right_flat_arrow_grey": (tri("right", S), GREY, None),
    "ic_right_flat_arrow_white": (tri("right", S), WHITE, BORDER),
    "pie1": (disc(S, 1), rgba("26A69A"), None),
    "pie2": (disc(S, 2), rgba("26A69A"), None),
    "pie3": (disc(S, 3), rgba("26A69A"), None),
    "pie4": (disc(S, 4), rgba("26A69A"), None),
}

SELECTOR = """<?xml version="1.0" encoding="utf-8"?>
<selector xmlns:android="http://schemas.android.com/apk/res/android">
    <item android:state_activated="true"><color android:color="{hi}" /></item>
    <item android:state_pressed="true"><color android:color="{hi}" /></item>
    <item android:state_selected="true"><color android:color="{hi}" /></item>
    <item><color android:color="{base}" /></item>
</selector>
"""
DIVIDER = """<?xml version="1.0" encoding="utf-8"?>
<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">
    <size android:height="1dp" />
    <solid android:color="{c}" />
</shape>
"""
GRADIENT = """<?xml version="1.0" encoding="utf-8"?>
<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">
    <gradient android:angle="90" android:startColor="{a}" android:endColor="{b}" android:type="linear" />
</shape>
"""


def main():
    # Pages have the 1280x2071 pixel size that QuranPageFragment's scales assume.
    page = png(1280, 2071, lambda x, y: (0xFF, 0xF3, 0xD6, 0x70))   # cream, partly transparent
    page_d = png(1280, 2071, lambda x, y: (0x30, 0x30, 0x30, 0x70))  # dark grey, partly transparent
    for n in range(1, 605):
        write("drawable-nodpi/p%d.png" % n, page)
    write("drawable-nodpi/p1_d.png", page_d)
    write("drawable-nodpi/p2_d.png", page_d)
    for name, (inside, colour, border) in ICONS.items():
        write("drawable/%s.png" % name, shape_png(S, inside, colour, border))
    write("drawable/ic_clear_white_24px.png", shape_png(24, cross(24), WHITE, BORDER))
    write("mipmap-mdpi/ic_launcher.png", shape_png(S, disc(S), rgba("00796B")))
    write("drawable/test_gif_2.gif", gif(16, 16, (0x00, 0x89, 0x7B)))
    write("drawable/white_divider.xml", DIVIDER.format(c="#FFFFFFFF"))
    write("drawable/dark_divider.xml", DIVIDER.format(c="#FF424242"))
    write("drawable/gradient_dark_3.xml", GRADIENT.format(a="#FF212121", b="#FF37474F"))
    write("drawable/gradient_light_2.xml", GRADIENT.format(a="#FFE0F2F1", b="#FFFFFFFF"))
    write("drawable/item_background3.xml", SELECTOR.format(hi="#FFB2DFDB", base="#00000000"))
    write("drawable/item_background_dark_alt.xml", SELECTOR.format(hi="#FF37474F", base="#FF212121"))


if __name__ == "__main__":
    main()
