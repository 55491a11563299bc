#!/usr/bin/env python3
"""Writes the resource packs read by number (file = id & 0x1FFF): int 0, int 0, short N, N int
offsets, then each entry as a type byte and its payload (GameController.readValue), big-endian.
Art is blank: sheets hold frame rectangles only, fonts glyph metrics (drawn from the host font).
Nodes that several readers share (list rows, tracks, arrows) are entries of their own, referred
to by type 1 + short index."""
import os, struct
S = lambda *v: struct.pack('>' + 'h' * len(v), *v)
I = lambda *v: struct.pack('>' + 'i' * len(v), *v)
B = lambda v: struct.pack('>?', v)
def text(s): b = s.encode('latin-1') + b'\0'; return b'\x23' + S(len(b)) + b
def integer(v): return b'\x05' + I(v)
def vl(w=40, h=16, x=0, y=0, sel=False): return S(0, x, y, w, h) + B(True) + B(sel)
def sheet(n=1, w=16, h=16): return b'\x59\x01' + S(n) + b''.join(S(i * w, 0, w, h) for i in range(n))
def font(codes=range(32, 127)):
    codes = list(codes)
    m = b''.join(S(8 * k, 0, 8, 13, 0, 0, 8, c) for k, c in enumerate(codes))
    flags = bytes([0, 0, 2] + [0] * 12 + [10, 3])
    return b'\x59\x02' + b'\x34' + S(len(codes)) + m + I(2 + codes[-1] - codes[0] + 1) + flags
def sound(i): return b'\x24' + S(i) + I(0)
def ref(i): return b'\x01' + S(i)

class Pack(dict):
    lo = 30  # shared nodes go above the entries the code reads by number
    def add(self, b):
        i = max(list(self) + [self.lo]) + 1
        self[i] = b
        return ref(i)
    def font(self):
        if 'ref' not in self.__dict__: self.ref = self.add(font())
        return self.ref
    def widget(self, *kids, w=360, h=40, x=0, y=0, code=0x44, sel=False):
        return bytes([code]) + vl(w, h, x, y, sel) + I(len(kids)) + b''.join(kids)
    def label(self, s='', w=300, h=16, x=0, y=0, wrap=True):
        return b'\x47' + vl(w, h, x, y) + S(0) + b'\0' + B(wrap) + self.font() + (text(s) if s is not None else b'\0')
    def element(self, tag, s='', y=0, w=300, h=28, *more, x=0):
        return self.widget(self.label(s, w, 16, 0, 6), *more, w=w, h=h, x=x, y=y, code=0x61, sel=True) + b'\xff' + S(tag)
    def slider(self, items, kids=None, code=0x62, w=340, h=200, y=40, cap=1, hz=False, x=10):
        """A ListSlider (Carousel with code 0x60): child 0 the track holding kids, child 1 a widget
        with the two arrows; items are the rows (refs)."""
        arrow = lambda s, x: self.element(0, s, 0, 20, 20, x=x)
        prev, nxt = self.add(arrow('<', 0)), self.add(arrow('>', w - 20))
        view = h - 20 if code == 0x60 and not hz else h  # a list's rows stop above its arrows
        track = self.add(self.widget(*(items if kids is None else kids), w=w, h=view))
        arrows = self.widget(prev, nxt, w=w, h=20, y=h - 20)
        return (bytes([code]) + vl(w, h, x, y) + I(2) + track + arrows + nxt + prev + track + B(hz) + B(False)
                + I(len(items)) + I(max(len(items), cap)) + b''.join(items) + (I(0) if code == 0x60 else b''))
    def menu(self, rows, h=None, y=40, cap=1):
        """A Carousel of Elements; rows are (tag, caption) or (tag, caption, extra child ref)."""
        items = [self.add(self.element(r[0], r[1], 30 * k, 300, 28, *r[2:]) if r[2:] != ('img',) else  # image first
                          self.widget(b'\x4c' + vl(16, 16) + self.add(sheet()) + I(0), self.label(r[1], 280, 16, 20, 6),
                                      w=300, h=28, y=30 * k, code=0x61, sel=True) + b'\xff' + S(r[0])) for k, r in enumerate(rows)]
        return self.slider(items, code=0x60, h=h or 30 * len(rows) + 20, y=y, cap=cap)
    def choice(self, rows):
        """Choices side by side in a row, right of its caption; rows are (tag, caption)."""
        items = [self.add(self.widget(self.label(r[1], 60, 16, 0, 6), w=60, h=28, x=70 * k, code=0x61, sel=True)
                          + b'\xff' + S(r[0])) for k, r in enumerate(rows)]
        return self.slider(items, code=0x60, w=70 * len(rows), h=28, y=0, x=150, hz=True)
    def textlist(self): return self.slider([self.add(self.label(''))], kids=[], y=60, h=400)

def scene(rows, caption=None, extra=None, lo=30, shown=(), h=None):
    """ScenePanel: 0 root, 1 main list, 2 caption label or null, 3 the select soft key."""
    p = Pack({0: b'', 1: b'', 2: b'\0', 3: b''})
    p.lo = lo
    if extra: p.update(extra(p))
    p[1] = p.menu(rows, h)
    if caption is not None: p[2] = p.label(caption, y=10)
    p[3] = p.element(0, 'Select', 600, 120, 28)
    p[0] = p.widget(ref(1), *map(ref, shown), *([ref(2)] if caption is not None else []), ref(3), w=360, h=640)
    return p

def base(texts, select=0, select_shown=True, extra=None):
    """BaseLayout: 0 root, 1 text list (body), 2 select button, 3 back button; texts by entry."""
    p = Pack({0: b'', 1: b'', 2: b'', 3: b''})
    p.update({i: text(s) for i, s in texts.items()})
    if extra: p.update(extra(p))
    p[1] = p.textlist()
    p[2] = p.element(select, 'OK', 600, 120, 28)
    p[3] = p.element(-77, 'Back', 600, 120, 28, x=240)
    if not select_shown: p[3] = p[3][:11] + B(False) + p[3][12:]
    p[0] = p.widget(p.widget(w=360, h=640), ref(1), ref(2), ref(3), w=360, h=640)
    return p

def simple(**entries):
    p = Pack({0: b''})
    p.update({k: v(p) for k, v in entries.items()})
    p[0] = p.widget(w=360, h=640)
    return p

def pages(p, names):  # a horizontal list of pages side by side, the selected one in view
    return p.slider([p.add(p.element(0, s, 0, 340, 420, x=340 * k))
                     for k, s in enumerate(names)], code=0x60, h=440, hz=True)

packs = {}
p = Pack({0: b''}); p[0] = p.widget(w=360, h=640, code=0x35); packs[0] = p
p = Pack({0: b''}); p[0] = p.widget(); p.update({i: font() for i in range(1, 8)}); packs[1] = p
packs[2] = {0: text('full')}
p = Pack({0: b''}); p[0] = p.widget(p.label('Loading...', y=300, x=30), w=360, h=640); packs[5] = p
packs[6] = scene([(-1, 'Play'), (-10, 'Two players'), (-4, 'Quick game'), (-30, 'Shop'), (-38, 'Help'),
                  (-7, 'Statistics'), (-37, 'Options'), (-43, 'More games'), (-44, 'About'), (-39, 'Exit')], 'Menu')
packs[7] = scene([(0, 'Rules'), (0, 'Controls'), (0, 'Scoring'), (0, 'Rounds'), (0, 'Tips'), (0, 'Version')], 'Help',
                 lambda p: {**{4 + i: text(s) for i, s in enumerate(['Play by the rules of the table.', 'Arrows move, fire selects.',
                            'Points add up each round.', 'A game has several rounds.', 'Watch the other players.'])},
                            9: text('Capacity: '), 10: text(' records.'), **{11 + i: p.textlist() for i in range(6)}})
packs[7][1] = pages(packs[7], ['Rules', 'Controls', 'Scoring', 'Rounds', 'Tips', 'Version'])
packs[8] = scene([(0, 'Music', ref(4)), (0, 'Sound', ref(5))], 'Options',
                 lambda p: {4: p.choice([(-74, 'On'), (-75, 'Off')]), 5: p.choice([(-67, 'On'), (-68, 'Off')])})
packs[9] = scene([(-92, 'Resume'), (-52, 'Restart'), (-37, 'Options'), (-38, 'Help'), (-40, 'Save and quit'),
                  (-13, 'Save and exit'), (-8, 'New round'), (-21, 'Exit game'), (-20, 'Main menu')], 'Pause', h=140)  # rows above the result page
packs[10] = base({6: 'Back', 8: 'Open', 13: 'More games', 14: 'Find more games online.'}, extra=lambda p: {4: p.label('')})
packs[11] = base({10: 'Exit the game?', 11: 'Save and exit?', 12: 'Save and return to the menu?', 13: 'Continue the saved game?',
                  14: 'Restart this game?', 15: 'Start a new round?', 16: 'Return to the main menu?', 17: 'Exit the game?',
                  23: 'Open the link?'})
packs[12] = scene([(0, 'Item', 'img'), (0, 'Buttons', 'img')], 'Shop', lambda p: {
    5: p.element(0, 'Buy'), 6: p.element(0, 'Catalogue', 30), 4: p.menu([], 80, 400, 2), 7: p.label('', y=200), 8: p.widget(y=240),
    9: p.label('', y=300),
    10: integer(1), 11: text('full'), 15: text('0'), 19: text('0'), 23: text('0'),
    27: b'\x4c' + vl(16, 16) + p.add(sheet()) + I(0)}, shown=(4, 7, 8, 9))
packs[13] = base({4: 'Register the game to go on playing.'}, -77, False)
packs[14] = base({6: 'A card game. Version 1.0.'})
p = Pack({4: font(), **{i: sheet() for i in range(5, 17)}, 31: sound(31), 33: sound(33),
          **{38 + i: sound(38 + i) for i in range(8)}, 61: text('-')}); p[18] = p.textlist(); packs[15] = p
packs[16] = {0: sheet()}
p = Pack({**{3 + i: text(s) for i, s in enumerate(['Easy', 'Normal', 'Hard', 'Expert', 'Master', 'Level 6', 'Level 7',
          'Level 8', 'Level 9', 'Level 10', 'Level 11', 'Level 12'])}, 15: b'', 156: text('Player %0 wins'), 157: b'', 158: b'',
          **{135 + i: text('Menu %d' % i) for i in range(15)}, **{150 + i: text(s) for i, s in enumerate(
          ['Your turn', 'Waiting', 'Round over', 'You win', 'You lose', 'Draw'])}})
p[15] = p.widget()
p.update({i: p.widget() for i in [29, 30, 31, 32, 85, 97, 98, 99, 100, 101, 102]})
p.update({i: p.label('0') for i in [86, 87, 88, 90, 92, 94, 96]})
p.update({157 + i: p.label(s, 90, 16, 75 + 170 * i, 572, False) for i, s in enumerate(['Right', 'Wrong'])}); packs[18] = p  # the question's verdict boxes
def rows(p, kids):  # a list of plain rows (Elements of tag 0), each holding the given entries
    return p.slider([p.add(p.widget(*k, w=300, h=28, code=0x61) + b'\xff' + S(0)) for k in kids], code=0x60, h=380)
p = scene([(0, 'Rounds'), (0, 'Scores'), (0, 'Records')], 'Statistics', lambda p: {
    4: rows(p, [(ref(11 + i), ref(17 + i), ref(23 + i)) for i in range(6)]), 9: p.label('', y=90), 10: text('Success: %0'),
    5: rows(p, [(ref(29 + i), ref(35 + i), ref(41 + i)) for i in range(6)]),
    6: rows(p, [(p.label(s, 200), ref(54 + i)) for i, s in enumerate(['Best run', 'Wins', 'Best 1', 'Best 2', 'Level'])]),
    **{i: p.label('Name %d' % ((i + 1) % 6 + 1), 80) for i in list(range(11, 17)) + list(range(29, 35))},
    **{i: p.label('', 50, x=250) for i in list(range(23, 29)) + list(range(41, 47)) + list(range(54, 59))},
    **{i: p.widget() for i in list(range(17, 23)) + list(range(35, 41))}, **{i: font() for i in range(47, 54)}}, 58, (9,))
p[1] = pages(p, ['Rounds', 'Scores', 'Records']); packs[19] = p
packs[20] = scene([(-82, 'Start'), (0, 'Volume', ref(5)), (0, 'Tempo', ref(6)), (0, 'Mode', ref(7))], 'Game setup', lambda p: {
    4: p.label('Sound paused'), 5: p.choice([(0, str(i)) for i in range(1, 7)]),
    6: p.choice([(0, 'Slow'), (0, 'Fast')]), 7: p.choice([(0, 'A'), (0, 'B')])}, h=440)
def scene_pack(extra, lo):
    p = Pack(); p.lo = lo; p.update(extra(p)); return p
def swatch(p, colour, w, h, x=0, y=0, shown=True):  # an image node whose placeholder frame has colour (DrawTarget.placeholders)
    return b'\x4c' + S(0, x, y, w, h) + B(shown) + B(False) + p.add(b'\x59\x01' + S(1, 16 * colour, 0, w, h)) + I(0)
packs[21] = scene_pack(lambda p: {57: font(range(48, 58)), 58: font(range(48, 58)),
    59: b'\x59\x03' + vl(16, 16) + p.add(sheet()) + I(0) + p.add(sheet()) + I(0),
    73: p.widget(*map(ref, range(78, 82)), *(p.widget(swatch(p, 6 + s, 12, 12), *map(ref, range(82 + 6 * s, 88 + 6 * s)),
                                                   w=130, h=14, x=10, y=10 + 20 * s) for s in range(4)), w=360, h=640), 74: p.widget(), **{i: b'\x59\x04' for i in (75, 76, 77)},
    **{78 + s: p.widget(w=360, h=640) for s in range(4)}, **{82 + i: swatch(p, i % 6, 12, 12, 30 + i % 6 * 16, 0, False) for i in range(24)},
    **{33 + i: swatch(p, 6 + i if i < 4 else 6, 12, 18, 24, 28) for i in range(12)}}, 105)
packs[22] = scene([(-82, 'Start')], 'One player')
def table_board(rows=16, lanes=2):
    """StateRecord mode 3's table (little-endian): short@2 count, @4/6 min/max row, @8/10 min/max
    column, @16 the entries' offsets; an entry is row, column, type (layer), kind (category, 6 any),
    link count and the linked squares. Squares run by row; square 1 is the goal."""
    L = lambda *v: struct.pack('<' + 'h' * len(v), *v)
    n = rows * lanes
    head, body = L(0, n, 0, rows - 1, 0, lanes - 1, 0, 0), b''
    for i in range(n):
        r, c = divmod(i, lanes)
        links = [j for j in (i + lanes, i + 1 - 2 * c, i - lanes) if 0 <= j < n]
        head += L(16 + 2 * n + len(body))
        body += L(r, c) + bytes([0, i % 7, len(links)]) + L(*links)
    b = head + body
    return b'\x29' + I(len(b)) + b
packs[23] = scene_pack(lambda p: {0: table_board(), 50: p.widget(), 79: b'\x55' + S(0), 80: b'\x55' + S(0), **{i: sheet() for i in range(84, 90)}}, 89)
packs[24] = scene([(-82, 'Start')], 'Two players')
packs[25] = {i: integer(0) for i in range(16)}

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
