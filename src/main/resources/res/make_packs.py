#!/usr/bin/env python3
"""Writes the resource packs read by number (file = id & 0x1FFF): int 0, int 0, short N, N int
offsets, then each entry as a type byte and its payload (GameController.readValue), big-endian.
Art is blank: sheets hold frame rectangles only, fonts glyph metrics (drawn from the host font)."""
import os, struct
S = lambda *v: struct.pack('>' + 'h' * len(v), *v)
I = lambda *v: struct.pack('>' + 'i' * len(v), *v)
B = lambda v: struct.pack('>?', v)
def text(s): b = s.encode('latin-1') + b'\0'; return b'\x23' + S(len(b)) + b
def integer(v): return b'\x05' + I(v)
def vl(w=40, h=16, x=0, y=0): return S(0, x, y, w, h) + B(True) + B(True)
def widget(*kids, w=240, h=40, code=0x44): return bytes([code]) + vl(w, h) + I(len(kids)) + b''.join(kids)
def element(tag, w=120, h=24): return widget(w=w, h=h, code=0x61) + b'\0' + S(tag)
def label(s=''): return b'\x47' + vl(120, 16) + S(0) + b'\0' + B(True) + b'\0' + text(s)
def slider(code=0x62): return bytes([code]) + vl(240, 120) + I(0) + b'\0\0\0' + B(False) + B(False) + I(0) + I(0) + (I(0) if code == 0x60 else b'')
def sheet(n=1, w=16, h=16): return b'\x59\x01' + S(n) + b''.join(S(i * w, 0, w, h) for i in range(n))
def font(codes=range(32, 127)):
    codes = list(codes)
    m = b''.join(S(8 * k, 0, 8, 13, 0, 0, 8, c) for k, c in enumerate(codes))
    flags = bytes([0, 0, 2] + [0] * 12 + [10, 3])
    return b'\x59\x02' + b'\x34' + S(len(codes)) + m + I(2 + codes[-1] - codes[0] + 1) + flags
def sound(i): return b'\x24' + S(i) + I(0)
def labels(rng): return {i: label() for i in rng}
def texts(rng, f='%d'): return {i: text(f % i) for i in rng}
packs = {
    0: {0: widget(w=360, h=640, code=0x35)},
    1: {0: widget(), **{i: font() for i in range(1, 8)}},
    2: {0: text('')},
    7: {**texts(range(4, 11)), **{i: slider() for i in range(11, 17)}},
    8: {4: label(), 5: slider(0x60), 6: slider(0x60), 7: slider(0x60)},
    10: {**texts([6, 8, 13, 14]), **labels(range(0, 6))},
    11: texts(list(range(10, 18)) + [23]),
    15: {4: font(), **{i: sheet() for i in range(5, 17)}, 18: slider(), 31: sound(31), 33: sound(33),
         **{38 + i: sound(38 + i) for i in range(8)}, 61: text('-')},
    18: {**texts(range(3, 16)), 15: widget(), **{i: element(0) for i in range(17, 23)},
         **{i: widget() for i in [29, 30, 31, 32, 85, 97, 98, 99, 100, 101, 102]},
         **labels([86, 87, 88, 90, 92, 94, 96]), **texts(range(135, 150)), **texts(range(150, 156)),
         156: text('Player %')},
    19: {**{i: slider(0x60) for i in (4, 5, 6)}, **labels([9] + list(range(11, 17)) + list(range(23, 35)) + list(range(41, 47)) + list(range(54, 59))),
         10: text('%'), **{i: widget() for i in list(range(17, 23)) + list(range(35, 41))},
         **{i: font() for i in range(47, 54)}},
    21: {0: b'\x29' + I(0), 57: font(range(48, 58)), 58: font(range(48, 58)), **{i: widget() for i in range(73, 82)},
         **{i: widget(w=16, h=16) for i in range(82, 106)}, **{107 + i: element(0) for i in range(2)},
         **{i: widget(w=16, h=16) for i in range(33, 45)}},
    23: {0: b'\x29' + I(0), 50: widget(), 79: widget(), 80: widget(), **{i: sheet() for i in range(84, 90)}},
    25: {i: integer(0) for i in range(16)},
}
here = os.path.dirname(os.path.abspath(__file__))
for n, entries in packs.items():
    count = max(entries) + 1
    body, offsets = b'', []
    start = 10 + 4 * count
    for i in range(count):
        offsets.append(start + len(body))
        body += entries.get(i, b'\xfe\0')
    with open(os.path.join(here, str(n)), 'wb') as f:
        f.write(I(0, 0) + S(count) + I(*offsets) + body)
