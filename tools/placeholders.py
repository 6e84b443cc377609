#!/usr/bin/env python3
"""Writes the placeholder art once (kept out of the build; run from the repository root):
src/main/assets/<name>.png for every name BattleScreen gives ImageUtil.loadBitmap, and
<name>.sprite for every Sprite, in the format documented in com.game.graphics.Sprite.

Each image is one solid opaque shape (loadBitmap decodes RGB_565, so there is no transparency):
a filled rectangle with a darker border. Sheets are cut by their .sprite into frames laid out in
one row; every frame has its own colour, and frames that show states (pressed, off, locked) are
darker or grey. Digit strips show their digits and buttons a short word, in a small pixel font
kept here (no font rasteriser is at hand). Palette PNGs, written with zlib/struct only.
"""
import colorsys
import os
import struct
import zlib

ROOT = os.path.join('src', 'main', 'assets')

# 5x7 pixel font: seven rows of five bits per glyph.
FONT = {
    'A': '0e 11 11 1f 11 11 11', 'B': '1e 11 11 1e 11 11 1e', 'C': '0e 11 10 10 10 11 0e',
    'D': '1e 11 11 11 11 11 1e', 'E': '1f 10 10 1e 10 10 1f', 'F': '1f 10 10 1e 10 10 10',
    'G': '0e 11 10 17 11 11 0f', 'H': '11 11 11 1f 11 11 11', 'I': '0e 04 04 04 04 04 0e',
    'K': '11 12 14 18 14 12 11', 'L': '10 10 10 10 10 10 1f', 'M': '11 1b 15 15 11 11 11',
    'N': '11 19 15 13 11 11 11', 'O': '0e 11 11 11 11 11 0e', 'P': '1e 11 11 1e 10 10 10',
    'Q': '0e 11 11 11 15 12 0d', 'R': '1e 11 11 1e 14 12 11', 'S': '0f 10 10 0e 01 01 1e', 'T': '1f 04 04 04 04 04 04',
    'U': '11 11 11 11 11 11 0e', 'V': '11 11 11 11 11 0a 04', 'W': '11 11 11 15 15 15 0a',
    'X': '11 11 0a 04 0a 11 11', 'Y': '11 11 0a 04 04 04 04', 'Z': '1f 01 02 04 08 10 1f',
    '0': '0e 11 13 15 19 11 0e', '1': '04 0c 04 04 04 04 0e', '2': '0e 11 01 02 04 08 1f',
    '3': '1f 02 04 02 01 11 0e', '4': '02 06 0a 12 1f 02 02', '5': '1f 10 1e 01 01 11 0e',
    '6': '06 08 10 1e 11 11 0e', '7': '1f 01 02 04 08 08 08', '8': '0e 11 11 0e 11 11 0e',
    '9': '0e 11 11 0f 01 02 0c', '<': '02 04 08 10 08 04 02', '>': '08 04 02 01 02 04 08',
    '+': '00 04 04 1f 04 04 00', ' ': '00 00 00 00 00 00 00',
}


class Image:
    def __init__(self, w, h):
        self.w, self.h = w, h
        self.pixels = bytearray(w * h)
        self.palette = [(0, 0, 0)]

    def colour(self, rgb):
        if rgb not in self.palette:
            self.palette.append(rgb)
        return self.palette.index(rgb)

    def fill(self, x, y, w, h, rgb):
        c = self.colour(rgb)
        for row in range(max(y, 0), min(y + h, self.h)):
            start = row * self.w
            self.pixels[start + max(x, 0):start + min(x + w, self.w)] = bytes([c]) * (min(x + w, self.w) - max(x, 0))

    def shape(self, x, y, w, h, rgb):
        """One solid block: a border one shade darker around the fill."""
        self.fill(x, y, w, h, shade(rgb, 0.6))
        b = 2 if min(w, h) > 8 else 0
        self.fill(x + b, y + b, w - 2 * b, h - 2 * b, rgb)

    def text(self, cx, cy, word, rgb, max_w, max_h):
        """The word centred on (cx,cy), as large as fits."""
        scale = max(1, min((max_w - 4) // (6 * len(word)), (max_h - 2) // 8))
        if 6 * len(word) - 1 > max_w or 7 > max_h:
            return
        x = cx - (6 * len(word) - 1) * scale // 2
        y = cy - 7 * scale // 2
        for ch in word:
            for r, bits in enumerate(FONT[ch].split()):
                for col in range(5):
                    if int(bits, 16) & (16 >> col):
                        self.fill(x + col * scale, y + r * scale, scale, scale, rgb)
            x += 6 * scale

    def save(self, name):
        path = os.path.join(ROOT, name + '.png')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        raw = b''.join(b'\0' + bytes(self.pixels[r * self.w:(r + 1) * self.w]) for r in range(self.h))

        def chunk(kind, data):
            return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
        with open(path, 'wb') as f:
            f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 3, 0, 0, 0))
                    + chunk(b'PLTE', b''.join(bytes(c) for c in self.palette))
                    + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def hue_of(name):
    return (zlib.crc32(name.encode()) % 360) / 360.0


def rgb(h, l=0.45, s=0.6):
    return tuple(int(v * 255) for v in colorsys.hls_to_rgb(h % 1.0, l, s))


def shade(c, f):
    return tuple(int(v * f) for v in c)


GREY = (110, 110, 110)
WHITE = (255, 255, 255)

# ---------------------------------------------------------------------------------------------
# Plain bitmaps: name -> (width, height[, word]). Sizes from where the code draws them.
FULL = (480, 320)
PLAIN = {
    'bigmap/daditu': FULL, 'fengmian/fengmianbeijing': FULL, 'shop/tu': FULL, 'ka/kaipai': FULL,
    'logo/logo': (200, 100, 'LOGO'), 'logo/logo_s': (240, 120), 'pause/1': (300, 200, 'PAUSE'),
    'help/xintongyongban': (400, 260), 'help/bangzhu': (360, 220), 'help/bangzhu1': (360, 220),
    'help/bangzhu2': (360, 220), 'about/about': (300, 180), 'about/guanyu': (160, 40, 'ABOUT'),
    'meiri/meiriban': (360, 110), 'meiri/meiridenglu': (200, 40), 'meiri/queren': (40, 40),
    'meiri/X1': (32, 24, 'X1'), 'meiri/X3': (32, 24, 'X3'),
    'shop/shangdian': (410, 294), 'tongguan/tongguan': (300, 100),
    'ui/UI-2jicaidan': (240, 260), 'ui/UI-baoqianpai': (300, 160), 'ui/UI-zhandouzhuui': (480, 40),
    'ui/UI-daojushuliang': (26, 20), 'ui/UI-jiahao': (16, 16, '+'), 'ui/shengjituopan': (120, 48),
    'ui/xueguannei': (40, 5), 'ui/xueguanwai': (42, 7), 'ui/suo2': (16, 20),
    'winlose/UI-youwin': (300, 100, 'WIN'), 'winlose/UI-youlost': (300, 100, 'LOST'),
    'xuanxiaoguan/UI-kuang': (160, 200), 'xuanxiaoguan/title': (200, 40), 'xuanxiaoguan/jiangbei': (30, 30),
    'xuanxiaoguan/star': (24, 24), 'xuanxiaoguan/suo': (40, 48),
    'yindao/yindaopai': (300, 80), 'yindao/shouzhi': (40, 40),
    'jidi/xueliangpai': (80, 20), 'jidi/xueliang': (60, 8),
    'map/chubingpaizi': (80, 40), 'map/dipan': (200, 20), 'map/jindutiao': (196, 16),
    'map/dao3': (100, 100, '3'), 'map/dao2': (100, 100, '2'), 'map/dao1': (100, 100, '1'), 'map/go': (100, 100, 'GO'),
    'map/heitu': (40, 40), 'map/d': (40, 40), 'map/g': (40, 40),
    'fengmian/shengyinjinzhi': (30, 30), 'gengduo/more_a': (80, 30, 'MORE'), 'gengduo/more_n': (80, 30, 'MORE'),
    'bigmap/yuncai1': (160, 80), 'bigmap/yuncai2': (160, 80), 'bigmap/yuncai11': (160, 80), 'bigmap/yuncai21': (160, 80),
    'bianshen/xuanzhuanguangquan': (300, 300), 'ta/huojiandipan': (40, 40), 'ta/shanpaodizuo': (40, 40),
}
for i in range(1, 5):
    PLAIN['map/%d' % i] = FULL
    for w in range(1, 6):
        PLAIN['map/%d-%d' % (w, i)] = FULL
        PLAIN['xuanxiaoguan/s%d-%d' % (w, i)] = (140, 180)
for i in range(2, 10):
    PLAIN['pause/%d' % i] = (300, 200)
for i in range(1, 11):
    PLAIN['yindao/y-%d' % i] = (280, 60)
for i in range(1, 7):
    PLAIN['shop/wenzi/%d' % i] = (150, 60)
    PLAIN['meiri/%d' % i] = (60, 60)
for i in range(12):
    PLAIN['ui/tou%d' % i] = (36, 36)
    PLAIN['ui/huitou%d' % i] = (36, 36)
    PLAIN['ka/%d' % i] = (300, 200)
for n in ['jianta1', 'jianta2', 'jianta1_1', 'jianta1_2', 'jianta2_1', 'jianta2_2', 'jianta3_1', 'jianta3_2',
          'jianta4_1', 'jianta4_2', 'shengjianta2', 'shengjianta2_1', 'shengjianta2_2', 'shengjianta4_1', 'shengjianta4_2',
          'huijianta1', 'huijianta1_1', 'huijianta1_2', 'huijianta3_1', 'huijianta3_2']:
    PLAIN['ui/' + n] = (40, 40)
# Tower turret frames ta/<kind><level>-<frame>, drawn rotated at a 40-pixel cell centre.
for kind, frames in [('shanpao', 4), ('feidie', 3), ('dianmogu', 3), ('xijun', 3), ('dawanghua', 3), ('bingmogu', 3),
                     ('huojian', 3), ('fengshan', 3), ('gongjian', 3), ('huomogu', 3), ('xuehua', 1), ('chilun', 1)]:
    for level in range(3):
        for j in range(frames):
            PLAIN['ta/%s%d-%d' % (kind, level, j)] = (40, 40)
# Digit strips: ten cells, cell n shows n.
DIGITS = {'ui/shengjishuzi': (100, 14), 'ui/UI-daojushengyushuzi': (80, 12), 'ui/UI-jinqianshuzi': (100, 14),
          'map/boshushuzi': (100, 16), 'jidi/xueshuzi': (80, 12), 'xuanxiaoguan/guankashuzi': (160, 24),
          'ui/UI-baoqianshuzi': (100, 14)}

# ---------------------------------------------------------------------------------------------
# Sheets: name -> (frame width, frame height, reference 'b' bottom-centre | 'c' centre, actions).
# An action is (frames, loop, state, word): state 'rest', 'press' (darker), 'off' (grey) or
# 'anim' (each frame its own shade).


def pairs(*words):
    """Rest/pressed pairs of one-frame actions, one pair per word."""
    return [a for w in words for a in ((1, 1, 'rest', w), (1, 1, 'press', w))]


def anim(*specs):
    """Animated actions: (frames, loop) each."""
    return [(n, loop, 'anim', None) for n, loop in specs]


BULLET = anim((5, 0), (5, 0), (5, 0))      # tower levels 0-2; frame 3 is tested (getTick)
ENEMY = anim((4, 1), (4, 0), (4, 1), (4, 1))  # walk, hit (ends), two more moves
SHEETS = {
    'help/bangzhuanniu': (40, 40, 'c', pairs('<', '>')),
    'shop/shangdiananniu': (48, 32, 'b', pairs('EVO', 'SUM', 'PUT', 'GOLD', 'UP', 'HP', 'BUY', 'X')),
    'fengmian/baowei': (260, 80, 'c', anim((6, 0), (6, 0))),
    'fengmian/luoli': (110, 140, 'b', anim((6, 0), (6, 0))),
    'fengmian/zhujue': (110, 140, 'b', anim((6, 0), (6, 0))),
    'fengmian/dongtai': (110, 60, 'b', anim((6, 0), (6, 0))),
    # Play is hit-tested on (190..190+w, 200..200+h) and drawn bottom-centre at (240, 306): 100x106 matches.
    'fengmian/fengmiananni': (100, 106, 'b', anim((4, 0), (4, 0)) + [(2, 1, 'anim', 'PLAY')] + pairs('PLAY')),
    'fengmian/fengmiananniu': (40, 40, 'b', pairs('SET', 'X')),
    'fengmian/fengmiananniu1': (200, 120, 'c', anim((4, 0), (1, 1))),
    'ta/jianzaotexiao': (40, 40, 'c', anim((32, 0))),
    'ta/shengjitexiao': (40, 40, 'c', anim((6, 1))),
    'shop/jifeianniu': (120, 40, 'c', [(1, 1, 'rest', 'PAY')]),
    'yindao/guangquan': (60, 60, 'c', anim((4, 1))),
    'map/jianzaobaikuang': (40, 40, 'c', anim((2, 1))),
    'gold/xqian': (20, 20, 'b', anim((4, 1))), 'gold/zqian': (24, 24, 'b', anim((4, 1))),
    'gold/dqian': (28, 28, 'b', anim((4, 1))),
    # one action per dropped item, types 3-8 = the bar's slots 1-6
    'gold/daojuICON': (28, 28, 'b', [(2, 1, 'anim', w) for w in ('EVO', 'SUM', 'PUT', 'GOLD', 'UP', 'HP')]),
    'ui/UI-zhandouanniu': (36, 36, 'b', pairs('SPD', 'II', 'MENU')),
    'map/jiantou1': (30, 30, 'c', anim((2, 1))),
    'map/shengji': (16, 16, 'c', anim((2, 1))),
    'ka/kapaiqueding': (100, 36, 'b', pairs('OK')),
    'map/jiantou': (40, 20, 'c', [(2, 1, 'anim', '>')]),  # shows which way setTransform turns it
    'map/chuguaitexiao': (40, 40, 'c', anim((4, 1))),
    'quanpingsha/mochongchufa': (240, 160, 'c', anim((8, 0))),  # the summon's intro, drawn at the screen centre
    'quanpingsha/mochongchufatexiao': (80, 80, 'c', anim((8, 0))),
    'quanpingsha/mochongsha': (40, 40, 'c', anim((8, 0))),  # the hero that walks the path cell by cell
    'jidi/jiaxuetexiao': (60, 60, 'c', anim((6, 0))),
    'jidi/xiaomengjidi': (60, 60, 'b', [(1, 1, 'rest', None), (1, 1, 'press', None), (1, 1, 'off', None), (1, 1, 'rest', None)]
                          + anim((4, 1), (6, 0), (6, 0))),  # 0-3 by lives, 5 and 6 the idles at full lives
    'jidi/jidibeijitexiao': (60, 60, 'c', anim((6, 0))),
    'jidi/xiannvbang': (40, 40, 'c', anim((4, 0))),  # the sell effect, played once
    'bianshen/luolibaodong': (160, 120, 'c', anim((28, 0))),
    'bianshen/bushiyigerenzaizhandou': (240, 40, 'c', anim((1, 1))),
    'bianshen/jinhuatexiao': (80, 80, 'c', anim((14, 0))),
    'sprite/guaisiwangtexiao': (40, 40, 'c', anim((6, 0))),
    'ui/UI-2jicaidananniu': (120, 36, 'b', pairs('RESUME', 'RESTART', 'QUIT') + [
        (1, 1, 'rest', 'MUSIC'), (1, 1, 'off', 'MUSIC'), (1, 1, 'rest', 'SOUND'), (1, 1, 'off', 'SOUND')] + pairs('HELP')),
    'winlose/UI-shenglianniu': (100, 36, 'b', pairs('MENU', 'NEXT')),
    'winlose/UI-shibaianniu': (100, 36, 'b', pairs('MENU', 'RETRY')),
    # stars won: 3, 2 or 1, each an animation (actions 0-2) and then a still (3-5)
    'winlose/UI-xingxing': (120, 40, 'c', [(6, 0, 'anim', w) for w in '321'] + [(1, 1, 'anim', w) for w in '321']),
    'ui/UI-zhucaidanjineng': (36, 36, 'b', pairs('EVO', 'SUM', 'PUT', 'GOLD', 'UP', 'HP') + [(1, 1, 'rest', 'ITEM')]),
    'quanpingsha/jinbitexiao': (60, 60, 'c', anim((6, 0))),
    'map/BOSSjingdeng': (200, 60, 'c', anim((4, 1))),
    'loading/LOADING': (60, 60, 'c', anim((8, 1))),
    'loading/LOADINGwenzi': (120, 24, 'c', [(4, 1, 'anim', 'LOADING')]),
    'xuanxiaoguan/jianzhuqingkongtishi': (200, 40, 'c', anim((1, 1))),
    'xuanxiaoguan/UI-xuanguanjiemian': (100, 40, 'b', pairs('START', '<', '>')),
    'meiri/anniu': (100, 36, 'b', pairs('OK')),
    'ta/bianshendahuangfen': (60, 60, 'c', anim((6, 0))),
}
for i in range(1, 16):
    SHEETS['sprite/G-%d' % i] = (36, 40, 'b', ENEMY)
for i in range(1, 7):
    SHEETS['sprite/B-%d' % i] = (60, 64, 'b', anim((4, 1), (4, 0), (4, 1), (4, 1), (4, 1), (6, 0), (6, 0)))
for i in range(1, 5):
    SHEETS['sprite/S-%d' % i] = (36, 40, 'b', ENEMY)
for i in range(1, 13):
    SHEETS['ta/%d' % i] = (40, 40, 'b', anim((4, 1), (4, 1)))  # evolved form: 1 while its tower attacks
for i in range(1, 7):
    SHEETS['shop/%d' % i] = (60, 60, 'b', anim((1, 1)))  # also drawn whole as shopIcons[i - 1]
# World-map regions: 0 open, 1 locked, 2 pressed.
for n in ['D-caodi1', 'D-shamo', 'D-caodi2', 'D-xuedi', 'D-heitu']:
    SHEETS['bigmap/' + n] = (80, 60, 'b', [(1, 1, 'rest', None), (1, 1, 'off', None), (1, 1, 'press', None)])
for path in ['13/c-1-80x80', '13/c-2-80x80', '13/c-3-40x80', '13/c-4-40x40', '13/c-5-80x40', '13/c-6-40x40',
             '13/c-7-40x40', '13/c-8-40x40', '2/b-1-80x80', '2/b-2-80x80', '2/b-3-80x40', '2/b-4-40x40',
             '2/b-5-40x40', '2/b-6-40x80', '4/s-1-80x80', '4/s-2-80x80', '4/s-3-40x80', '4/s-4-40x40',
             '4/s-5-80x40', '4/s-6-40x40', '5/z-1-80x80', '5/z-2-80x80', '5/z-3-40x80', '5/z-4-40x40',
             '5/z-5-40x40', '5/z-6-80x40']:
    w, h = path.rsplit('-', 1)[1].split('x')
    SHEETS['jianzhu/' + path] = (int(w), int(h), 'b', anim((1, 1)))  # placed at the bottom centre of its tiles
for n in ['shanpaozidan', 'shanpaoyanwu', 'feidieshanguang', 'shanpaodajitexiao', 'feidiepaodan', 'feidiegongjitexiao',
          'dianmogushanguang', 'dianmogugongjitexiao', 'dianmoguzidan', 'xuehuagongjitexiao', 'xuehuazidan',
          'chilungongjitexiao', 'chulunzidan', 'dawanghuagongjitexiao', 'dawanghuagongji', 'xijungongjitexiao',
          'xijunzidan', 'bingmogutexiao', 'bingmingguogongji', 'huomogugongjitexiao', 'huomogugongji',
          'fengshangongjitexiao', 'fengshangongji', 'huojiangongjitexiao', 'huojianzidan', 'gongjiangongjitexiao',
          'gongjiantexiao']:
    SHEETS['ta/' + n] = (24, 24, 'c', BULLET)
for n in ['bianshenxijuntexiao', 'bianshenbingmogu', 'bianshendawanghua', 'bianshenbingcilun', 'bianshenchiluntexiao']:
    SHEETS['ta/' + n] = (60, 60, 'c', anim((6, 0)))
for n in ['bingdongxiaoguo', 'xijunjiansu', 'bingmonggubingdongzhuangtai']:
    SHEETS['ta/' + n] = (30, 30, 'c', anim((4, 1)))
# ta/bianshenhuahuo is cut by ta/bianshendahuangfen.sprite (BattleScreen loads it so).
SHEET_ONLY = {'ta/bianshenhuahuo': 'ta/bianshendahuangfen'}


def frame_colours(name, actions):
    """One colour per frame: per action a hue, states darker or grey, animations stepping."""
    out = []
    base = hue_of(name)
    for a, (n, loop, state, word) in enumerate(actions):
        h = base + (a // 2 if state in ('rest', 'press', 'off') else a) * 0.13
        for f in range(n):
            if state == 'press':
                out.append(rgb(h, 0.28))
            elif state == 'off':
                out.append(GREY)
            elif state == 'rest':
                out.append(rgb(h, 0.45))
            else:
                out.append(rgb(h + f * 0.03, 0.32 + 0.2 * (f % 4) / 3))
    return out


def write_sheet(png_name, sprite_name):
    fw, fh, ref, actions = SHEETS[sprite_name]
    count = sum(a[0] for a in actions)
    img = Image(fw * count, fh)
    words = [a[3] for a in actions for _ in range(a[0])]
    for i, c in enumerate(frame_colours(sprite_name, actions)):
        img.shape(i * fw, 0, fw, fh, c)
        if words[i]:
            img.text(i * fw + fw // 2, fh // 2, words[i], WHITE, fw, fh)
    img.save(png_name)


def write_sprite(sprite_name):
    fw, fh, ref, actions = SHEETS[sprite_name]
    rx, ry = fw // 2, (fh if ref == 'b' else fh // 2)
    lines = ['# %s: placeholder data written by tools/placeholders.py' % sprite_name]
    count = sum(a[0] for a in actions)
    lines += ['frame %d 0 %d %d %d %d' % (i * fw, fw, fh, rx, ry) for i in range(count)]
    first = 0
    for n, loop, state, word in actions:
        lines.append('action %d %s' % (loop, ' '.join(str(first + f) for f in range(n))))
        first += n
    with open(os.path.join(ROOT, sprite_name + '.sprite'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    for name, spec in PLAIN.items():
        img = Image(spec[0], spec[1])
        img.shape(0, 0, spec[0], spec[1], rgb(hue_of(name), 0.4))
        if len(spec) > 2:
            img.text(spec[0] // 2, spec[1] // 2, spec[2], WHITE, spec[0], spec[1])
        img.save(name)
    for name, (w, h) in DIGITS.items():
        img = Image(w, h)
        cell = w // 10
        for d in range(10):
            img.fill(d * cell, 0, cell, h, rgb(hue_of(name), 0.3))
            img.text(d * cell + cell // 2, h // 2, str(d), WHITE, cell, h)
        img.save(name)
    for name in SHEETS:
        write_sheet(name, name)
        write_sprite(name)
    for png_name, sprite_name in SHEET_ONLY.items():
        write_sheet(png_name, sprite_name)


if __name__ == '__main__':
    main()
