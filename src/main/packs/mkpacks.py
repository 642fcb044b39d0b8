#!/usr/bin/env python3
"""Writes the game's resource files under src/main/resources/unnamed/ from the readable lists
beside this script (r1.txt -> r1, l0_0.txt -> l0_0, p.txt -> p; parts such as r20.maps.txt
are joined into r20).

A container list holds one chunk a line, "<chunk> <fields...>"; a line that starts with blanks
goes on with the chunk above; '#' starts a comment.  Chunks left out are empty.  The container is
the one GameScreen.loadResourceFile reads: s32 total length, s32 chunk count, s32 offsets, data.
A list whose first line is "#raw" is written as its fields alone, with no container (p).

Fields:  1:n  2:n  4:n   a signed or unsigned integer of 1, 2 or 4 bytes, big-endian
         s:"text"        a DataOutput.writeUTF string (u16 length, modified UTF-8)
         x:0a1bff        raw bytes in hex
         box:W,H,RRGGBB[,ANIMS[,FRAMES[,PX,PY]]]  a plain filled box sprite (ResourceLoader's
                         format), 100 ms a frame, pivot PX,PY (default the centre); a colour
                         @ID draws bitmap resource ID instead of filling the box
         bitmap:W,H,AARRGGBB  a blank bitmap chunk of one colour (ResourceLoader.loadImage)
         midi            a minimal one-note MIDI file
Run: python3 src/main/packs/mkpacks.py"""
import os, re, shlex, struct, sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "resources", "unnamed")


def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def box(w, h, rgb, anims=1, frames=1, px=None, py=None):
    # ResourceLoader's sprite chunk: u8 animations, then per animation s16 pivot x, y, width,
    # height, u8 frames, and per frame s16 time in ms and one uncompressed SpriteFrames frame
    out = struct.pack(">B", anims)
    for _ in range(anims):
        px, py = (w // 2, h // 2) if px is None else (px, py)
        out += struct.pack(">hhhhB", px, py, w, h, frames)
        for _ in range(frames):
            rect = struct.pack(">hhhh", -px, -py, w, h)
            out += struct.pack(">hhhBB", 100, 0, 0, 1, 0) + rect     # time, skipped pair, rect 0
            if rgb.startswith("@"):  # one layer: the bitmap, top left at -pivot
                out += struct.pack(">hBhhBiB", 1, 1, -px, -py, 0, int(rgb[1:]), 0)
            else:  # one layer: filled box
                out += struct.pack(">hB", 1, 2) + bytes.fromhex(rgb) + rect
    return out


def midi():
    track = bytes.fromhex("00 90 3c 40 60 80 3c 40 00 ff 2f 00".replace(" ", ""))
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) +
            b"MTrk" + struct.pack(">I", len(track)) + track)


def field(tok):
    if tok == "midi":
        return midi()
    kind, _, val = tok.partition(":")
    if kind in ("1", "2", "4"):
        n = int(val, 0) & ((1 << (8 * int(kind))) - 1)
        return n.to_bytes(int(kind), "big")
    if kind == "s":
        return utf(val)
    if kind == "x":
        return bytes.fromhex(val)
    if kind == "box":
        parts = val.split(",")
        return box(int(parts[0]), int(parts[1]), parts[2], *[int(p) for p in parts[3:]])
    if kind == "bitmap":
        w, h, argb = val.split(",")
        return struct.pack(">hh", int(w), int(h)) + bytes.fromhex(argb) * (int(w) * int(h))
    raise ValueError("bad field " + tok)


def fields(text):
    lexer = shlex.shlex(text, posix=True)
    lexer.whitespace_split = True
    lexer.commenters = "#"
    return b"".join(field(t) for t in lexer)


def build(paths):
    lines = []
    for path in paths:
        lines += open(path, encoding="utf-8").read().splitlines()
    if lines and lines[0].strip() == "#raw":
        return fields("\n".join(lines[1:]))
    chunks, last = {}, None
    for line in lines:
        if not line.strip() or line.lstrip().startswith("#"):
            continue
        if line[0] in " \t":
            chunks[last] += fields(line)
            continue
        num, _, rest = line.partition(" ")
        last = int(num)
        if last in chunks:
            raise ValueError("%s: chunk %d twice" % (paths, last))
        chunks[last] = fields(rest)
    count = max(chunks) + 1 if chunks else 0
    body, offsets, pos = b"", [], 8 + 4 * count
    for i in range(count):
        offsets.append(pos + len(body))
        body += chunks.get(i, b"")
    head = struct.pack(">II", 8 + 4 * count + len(body), count)
    return head + b"".join(struct.pack(">I", o) for o in offsets) + body


def main():
    os.makedirs(OUT, exist_ok=True)
    lists = {}
    for name in sorted(os.listdir(HERE)):
        if name.endswith(".txt"):
            lists.setdefault(name.split(".")[0], []).append(os.path.join(HERE, name))
    for out, paths in lists.items():
        with open(os.path.join(OUT, out), "wb") as f:
            f.write(build(paths))


if __name__ == "__main__":
    sys.exit(main())
