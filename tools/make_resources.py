#!/usr/bin/env python3
"""Writes every resource the game loads into src/main/resources (standard library only).

Run from anywhere:  python3 tools/make_resources.py

* Texts.lang  - short count + writeUTF strings (see shared texts.md for the indices).
* *.dat       - ItemList animation sets: u16 F; F x 14 s16 (srcX srcY w h drawX drawY body[4] atk[4]);
                u16 A; A x (u8 S; S x (s16 frameId, s16 ticks)).  Boxes relative to the feet, facing right.
* dm{stage}{map}.mdb - maps as TileLayer.load reads them.
* *.png       - blank placeholders, one flat colour each, sized to hold every rectangle their .dat names.
* *.mid       - tiny format-0 MIDI files.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
SHEETS = {}  # png name -> [w, h, colour] grown by every .dat that cuts rectangles from it


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, rgb, alpha=None):
    px = bytes(rgb) if alpha is None else bytes(rgb) + bytes([alpha])
    raw = (b'\0' + px * w) * h

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    hdr = struct.pack('>IIBBBBB', w, h, 8, 2 if alpha is None else 6, 0, 0, 0)
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', hdr) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- .dat
def F(w, h, dx=None, dy=None, body=(0, 0, 0, 0), atk=(0, 0, 0, 0)):
    """One frame cut from the sheet's top-left corner; drawn centred on the feet unless dx/dy say otherwise."""
    return (0, 0, w, h, -(w // 2) if dx is None else dx, -h if dy is None else dy) + tuple(body) + tuple(atk)


def dat(name, sheet, colour, frames, anims):
    keys = list(frames)
    b = struct.pack('>H', len(keys)) + b''.join(struct.pack('>14h', *frames[k]) for k in keys)
    b += struct.pack('>H', len(anims))
    for a in anims:
        b += struct.pack('>B', len(a)) + b''.join(struct.pack('>hh', keys.index(f), d) for f, d in a)
    put(name, b)
    s = SHEETS.setdefault(sheet, [1, 1, colour])
    for fr in frames.values():
        s[0], s[1] = max(s[0], fr[0] + fr[2]), max(s[1], fr[1] + fr[3])


def body(w, h):
    return (-(w // 2), -h, w, h)


def fighter(w, h, hit_w, atk=(0, 0, 0, 0)):
    """Frames of a standing fighter w x h; 'hit' reaches forward hit_w pixels wide and carries atk."""
    return {'stand': F(w, h, body=body(30, h)), 'walk': F(w, h - 2, body=body(30, h - 2)),
            'hurt': F(w + 4, h - 4, body=body(30, h - 4)), 'wind': F(w + 4, h - 2, body=body(30, h - 2)),
            'hit': F(hit_w, h, dx=-(w // 2), body=body(30, h), atk=atk),
            'fall': F(h * 3 // 4, h * 2 // 3, body=body(h * 3 // 4 - 6, h * 2 // 3)),
            'lie': F(h - 4, 20, body=body(h - 10, 20))}


# Enemy animations are indexed by the enemy state (Enemy.setState); 3 and 9+ depend on the type.
def enemy_anims(anim3, anim4, *more):
    return [[('stand', 4)], [('walk', 2), ('stand', 2)], [('hurt', 2), ('hurt', 2)], anim3, anim4,
            [('fall', 2), ('fall', 2), ('lie', 2)], [('fall', 2), ('wind', 2)],
            [('walk', 2), ('stand', 2)], [('lie', 1)]] + list(more)


ROGUE4 = [('wind', 1), ('wind', 1), ('hit', 1), ('stand', 2)]  # step 0 is held 700 ms; one hit on step 2


def make_dats():
    # Player. Punches hit on five one-tick steps (3 damage each; the finisher's first hit, 4, knocks down), so a
    # combo deals 49 and a rogue of 100 (hp 1) falls in about two; specials hit on every step (knock-down on step
    # 20 of anim 18).
    hero = {'stand': F(40, 70, body=body(30, 70)), 'walk': F(40, 68, body=body(30, 68)),
            'hurt': F(44, 66, body=body(30, 66)), 'wind': F(44, 66, body=body(30, 66)),
            'punch': F(64, 70, dx=-20, body=body(30, 70), atk=(10, -62, 44, 30)),
            'kick': F(68, 62, dx=-20, body=body(30, 62), atk=(10, -56, 52, 40)),
            'fall': F(56, 44, body=body(50, 44)), 'lie': F(72, 22, body=body(60, 22)),
            'dash': F(64, 62, dx=-24, body=body(30, 62), atk=(8, -58, 48, 44)),
            'spin': F(72, 72, body=body(30, 70), atk=(-40, -70, 80, 66)),
            'thrust': F(72, 70, dx=-20, body=body(30, 70), atk=(0, -66, 60, 60)),
            'pose': F(48, 72, body=body(30, 72))}
    idle, walk, hurt = [('stand', 3), ('stand', 3)], [('walk', 2), ('stand', 2)], [('hurt', 2), ('hurt', 2)]
    pick, swing = [('wind', 2), ('wind', 2)], [('wind', 1), ('punch', 1), ('punch', 1), ('stand', 1)]
    punch = [('wind', 1)] + [('punch', 1)] * 5 + [('stand', 1)]  # 5 hits of 3 damage
    recover = [('pose', 2), ('stand', 2)]
    dash = [('wind', 1)] + [('dash', 1)] * 5 + [('stand', 1)]  # 7 steps (<= 11)
    dat('hero.dat', 'hero.png', (240, 200, 80), hero, [
        idle, walk, hurt, pick, swing, punch, punch, punch,                               # 0-7
        [('wind', 1), ('kick', 1), ('kick', 1), ('kick', 1), ('stand', 2)],               # 8 finisher
        [('fall', 2), ('fall', 2), ('lie', 2)], [('lie', 1)], [('fall', 2), ('wind', 2)],  # 9-11
        dash, idle, walk, hurt,                                                           # 12-15
        [('pose', 1)] + [('spin', 1)] * 6 + [('pose', 1)],                                # 16 special 1
        [('thrust', 1)] * 12,                                                             # 17 special 2
        [('pose', 1)] + [('thrust', 1)] * 20,                                             # 18 special 3: 21 steps
        [('pose', 1)], [('pose', 1)], [('pose', 1)], recover, recover, recover, [('pose', 1)]])  # 19-25
    # Weapons: w{i}.png is a bar L x T. wh = held by the player (anim = player state 0-4, steps as hero
    # anims 13, 14, 15, 3, 4); wr = held by rogues (anim = enemy state 0-13, steps as r1/r2); wo = on the ground.
    for i, (L, T, col) in enumerate([(40, 8, (170, 110, 60)), (24, 6, (200, 200, 220)), (48, 8, (140, 90, 40)),
                                     (32, 10, (120, 120, 130)), (56, 8, (220, 60, 60))]):
        hold, low = F(L, T, dx=4, dy=-40), F(L, T, dy=-T)
        strike = lambda a: F(L, T, dx=10, dy=-44, atk=a)
        n = lambda k: [('hold', 1)] * k
        dat('wh%d.dat' % i, 'w%d.png' % i, col, {'hold': hold, 'strike': strike((8, -62, 56, 36))},
            [n(2), n(2), n(2), n(2), [('hold', 1), ('strike', 1), ('strike', 1), ('hold', 1)]])
        dat('wr%d.dat' % i, 'w%d.png' % i, col, {'hold': hold, 'strike': strike((5, -55, 60, 35)), 'low': low},
            [n(1), n(2), n(2), n(1), [('hold', 1), ('hold', 1), ('strike', 1), ('hold', 1)],
             [('low', 1)] * 3, n(2), n(2), [('low', 1)], n(1), n(1), n(1), n(1), n(2)])
        dat('wo%d.dat' % i, 'w%d.png' % i, col, {'low': F(L, T, dy=-T, body=(-(L // 2) - 4, -12, L + 8, 12))},
            [[('low', 1)]])
    # Enemies. A type's attackRange is 1.5 x the width of anim 0 step 0, and it attacks from relX
    # 0.5..1.5 x that, so the attack boxes reach from ~+5 to past 1.5 x range - 15.
    dat('r1.dat', 'rogue.png', (200, 90, 90), fighter(32, 66, 40), enemy_anims([('wind', 1)], ROGUE4))
    dat('r2.dat', 'rogue.png', (200, 90, 90), fighter(30, 62, 40), enemy_anims([('wind', 1)], ROGUE4))
    dat('fat.dat', 'fat.png', (150, 100, 200), fighter(44, 70, 70, (10, -60, 78, 40)), enemy_anims(
        [('wind', 2)], [('wind', 1), ('hit', 1), ('hit', 1), ('hit', 1), ('stand', 2)],  # 3 block; 4 <= 10 steps
        [('wind', 1), ('wind', 1)]))                                                     # 9 wind-up <= 4 steps
    dat('bitch.dat', 'bitch.png', (230, 120, 180), fighter(30, 64, 52, (5, -50, 55, 30)), enemy_anims(
        [('wind', 1), ('hit', 1), ('stand', 2)],  # 3 kick: knock-down at step frameCount-2
        [('wind', 1), ('wind', 1), ('hit', 1), ('stand', 2)]))
    jpose = [('wind', 2), ('stand', 2), ('wind', 2)]
    dat('joker.dat', 'joker.png', (90, 200, 90), fighter(40, 74, 64, (8, -60, 72, 40)), enemy_anims(
        [('wind', 2), ('wind', 2)], [('wind', 2), ('hit', 1), ('stand', 2)],  # 4: step frameCount-2 lasts 1 tick
        jpose, jpose, jpose))
    mb, ma = body(60, 44), (-36, -40, 72, 36)
    dat('moto.dat', 'moto.png', (90, 160, 230),
        {'stand': F(72, 44, body=mb), 'drive': F(80, 40, body=mb, atk=ma), 'hurt': F(72, 48, body=mb)},
        [[('stand', 3)], [('drive', 1), ('drive', 1)], [('hurt', 2), ('hurt', 2)], [('stand', 2), ('stand', 2)],
         [('drive', 1), ('drive', 1)], [('stand', 2), ('stand', 2)], [('stand', 1), ('stand', 1)]])
    # Effects (no boxes unless they hurt).
    dat('e.dat', 'effect.png', (255, 255, 160),
        {'flash': F(48, 48, dy=-24), 'spark': F(24, 24, dy=-12), 'spark2': F(32, 32, dy=-16),
         'trail': F(32, 48, dx=-44, dy=-56)},
        [[('flash', 2)] * 4, [('trail', 1)] * 8, [('spark', 1)] * 3, [('spark2', 1)] * 3,
         [('flash', 1), ('spark2', 1), ('spark', 1)], [('spark2', 1), ('flash', 1), ('spark2', 1)],
         [('trail', 1)] * 21])
    dat('ie.dat', 'ie.png', (160, 255, 160), {'a': F(32, 32), 'b': F(24, 24)}, [[('a', 1), ('b', 1)] * 2] * 2)
    dat('item.dat', 'item.png', (255, 80, 80), {'mp': F(12, 12, body=body(16, 16)), 'hp': F(16, 16, body=body(16, 16))},
        [[('mp', 4), ('mp', 4)], [('hp', 4), ('hp', 4)]])  # anim 0 mana pickup, anim 1 health pickup
    dat('bomb.dat', 'bomb.png', (255, 160, 40), {'a': F(96, 96, dy=-84), 'b': F(80, 80, dy=-76)},
        [[('a', 2), ('b', 2)] * 3])
    dat('fire.dat', 'fire.png', (255, 100, 20), {'a': F(48, 80, dy=-78), 'b': F(44, 76, dy=-76)}, [[('a', 2), ('b', 2)]])
    dat('bombexplore.dat', 'bombexplore.png', (255, 200, 0),
        {'s': F(28, 28, body=body(28, 28), atk=body(28, 28)), 'b': F(40, 40, body=body(40, 40), atk=body(40, 40))},
        [[('s', 1), ('b', 1), ('b', 1), ('s', 1)]])
    dat('grenade.dat', 'grenade.png', (60, 60, 60), {'g': F(10, 10, body=body(10, 10), atk=body(10, 10))},
        [[('g', 2), ('g', 2)]])
    # Animated decorations: anim 0 looped, pivot at the bottom-left corner.
    for name, w, h, col in [('bb0', 64, 48, (120, 160, 200)), ('bb1', 48, 40, (200, 160, 120)),
                            ('street', 48, 64, (160, 160, 100)), ('npc31', 32, 64, (180, 140, 110)),
                            ('npc32', 32, 60, (110, 140, 180)), ('npc33', 32, 62, (140, 180, 110)),
                            ('npc34', 32, 58, (180, 110, 140)), ('huo', 32, 32, (255, 120, 0))]:
        dat(name + '.dat', name + '.png', col, {'a': F(w, h, dx=0), 'b': F(w, h - 4, dx=0)}, [[('a', 4), ('b', 4)]])
    # Menus: slides and backgrounds drawn at (120, 160); the last cg animation is never shown.
    dat('cg.dat', 'cg.png', (70, 90, 140), {'a': F(200, 200, dy=-100), 'b': F(180, 150, dy=-75), 'c': F(160, 120, dy=-60)},
        [[('a', 1)], [('b', 1)], [('c', 1)], [('a', 1)]])
    dat('menuback.dat', 'menuback.png', (40, 30, 60), {'full': F(240, 320, dy=-160), 'h1': F(240, 80, dy=-40),
                                                       'h2': F(240, 160, dy=-80), 'h3': F(240, 240, dy=-120)},
        [[('full', 1)], [('h1', 1)], [('h2', 1)], [('h3', 1)], [('full', 1)]])
    dat('menuoption.dat', 'menuoption.png', (200, 140, 40), {'a': F(200, 26, dy=0), 'b': F(192, 26, dy=0)},
        [[('a', 1)], [('b', 1)]])


# ---------------------------------------------------------------- maps
DECOR = {0: 7, 1: 9, 2: 8}  # decoration types 1..n per stage
ANIMATED = {0: (1, 2), 1: (6,), 2: (4, 5, 6, 7, 8)}
KINDS = {0: [0] * 6, 1: [0, 0, 1, 0, 0, 1], 2: [0, 2, 0, 1, 0, 2], 3: [0, 0, 1, 0, 2, 0]}


def mdb(stage, m):
    C, R = 26, 10                        # 832 x 320 px; rows 6-9 are the floor
    tiles = [0 if r < R - 4 else 1 for r in range(R) for c in range(C)]
    n = DECOR[stage]
    objs = [(0, 10, 0), (0, 18, 0)]      # stops at x 320 and 576: segments (0,320) (320,576) (576,832)
    for k in range(n):
        t = 1 + (k + m) % n
        objs.append((t, 1 + 3 * k, 5 if stage == 2 or t in ANIMATED[stage] else 2))
    slots = [(5, 2, 8, [])]              # the player
    for i, (col, kind) in enumerate(zip([6, 9, 13, 16, 21, 24], KINDS[m])):
        if stage == 0 and kind == 2:
            kind = 0
        extra = [(1, 2, 3)[i % 3], 1, (i + m) % 5] if kind == 0 else [2 if kind == 1 else 1]
        slots.append((kind, col, 7 + i % 2, extra))
    if m == 3:                           # the boss: joker on stages 0 and 2, moto on stage 1
        slots.append((3 if stage == 1 else 4, 23, 7, [3]))
    b = struct.pack('>bb', C, R) + bytes(tiles) + struct.pack('>h', len(objs))
    for i in range(3):
        b += bytes(o[i] for o in objs)
    b += struct.pack('>b', len(slots)) + bytes(len(slots))
    for i in (1, 2):
        b += bytes(s[i] for s in slots)
    for t, _, _, extra in slots:
        b += struct.pack('>%db' % (1 + len(extra)), t, *extra) + bytes(4)
    put('dm%d%d.mdb' % (stage, m), b)


# ---------------------------------------------------------------- texts and music
TEXTS = [
    '是否开启声音？', '是', '否', '', '', '', '', '确定', '开始游戏', '游戏帮助', '声音：', '关于', '退出游戏',
    '剧情模式', '挑战模式', '挑战一', '挑战二', '挑战三',
    '挑战模式：选择一种挑战，考验你的功夫！', '挑战一：选择关卡，一口气打败所有敌人！',
    '挑战二：选择关卡，挑战更强的对手！', '挑战三：选择关卡，赤手空拳闯到底！',
    '新游戏', '下一页', '跳过', '过关', '返回',
    '方向键或2/4/6/8：移动\n5键或确定键：攻击\n快速连按两次前进方向：冲撞\n0键：必杀技（消耗能量）\n'
    '*键：暴走30秒（消耗能量）\n左软键：暂停菜单',
    'Fighter 功夫格斗\n版本 1.0\n横版过关格斗游戏', '确定要退出游戏吗？', '',
    '提示：能量满200可按0键放必杀技。', '提示：按*键进入暴走状态。', '提示：连按两次前进键可以冲撞敌人。',
    '提示：清空一片区域后向右前进。', '提示：小心带武器的敌人。', '提示：每关最后有强大的头目。',
    '提示：按左软键可以暂停游戏。', '提示：生命低时要注意躲避。',
    '移动与攻击', '冲撞与连击', '必杀技', '暴走', '过关与头目', '开', '关', '开始', '', '',
    '返回游戏', '主菜单', '返回主菜单吗？本关进度将会丢失。', '继续游戏', '没有存档，请选择“新游戏”。',
    '通关剧情模式后开启挑战模式。', '开始新游戏将清除原有进度，确定吗？', '该关卡尚未开启，请先通过前面的关卡。',
    '第一关完成！按任意键继续', '第二关完成！按任意键继续', '第三关完成！按任意键继续',
    '生命值过低，小心！', '', '继续前进，消灭所有敌人！', '按0键释放必杀技', '按*键进入暴走状态', '按任意键继续', '',
    '第一关', '第二关', '第三关', '第一关：街头混混横行，打倒他们！', '第二关：大街上危机四伏，击败头目！',
    '第三关：深入工厂，与最终头目决战！', '确定', '恭喜你通关剧情模式！挑战模式已经开启。']


def midi(name, notes):
    """Format 0, one track, 96 ticks a quarter at 120 bpm; each note lasts 96 ticks (0.5 s)."""
    ev = b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00'
    for k in notes:
        ev += bytes([0, 0x90, k, 100, 96, 0x80, k, 64])
    ev += b'\x00\xff\x2f\x00'
    put(name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


# ---------------------------------------------------------------- plain images: name -> (w, h, rgb[, alpha])
IMAGES = {
    'logo0.png': (160, 80, (200, 40, 40)), 'logo1.png': (160, 80, (40, 160, 60)), 'logo2.png': (160, 80, (40, 80, 200)),
    'loading.png': (200, 48, (180, 60, 30)), 'arrow.png': (48, 12, (255, 220, 0)),  # 4 arrows across
    'box.png': (8, 16, (220, 180, 60)),        # 8x8 corner over an 8x8 edge tile; text width 236 - 16
    '240.png': (240, 32, (0, 0, 0), 128),      # half-transparent dim tiled over the screen
    'sound0.png': (40, 40, (80, 120, 200)), 'button.png': (80, 24, (60, 160, 220)),  # 2 buttons across
    'menurole0.png': (100, 180, (230, 200, 90)), 'menurole1.png': (100, 180, (240, 220, 130)),
    'go.png': (48, 24, (40, 220, 40)), 'coin.png': (12, 12, (250, 210, 0)), 'head.png': (32, 32, (240, 200, 80)),
    'num0.png': (100, 16, (255, 240, 120)), 'num1.png': (140, 22, (255, 160, 40)),  # 10 digits across
    'num2.png': (60, 10, (255, 255, 255)), 'num3.png': (66, 9, (120, 220, 255)),   # 10 / 11 digits across
    'a0.png': (40, 16, (255, 120, 40)),
    'shadow0.png': (36, 10, (0, 0, 0), 110), 'shadow1.png': (12, 5, (0, 0, 0), 110),
    'im0.png': (64, 32, (52, 58, 74)), 'im1.png': (64, 32, (70, 52, 52)), 'im2.png': (64, 32, (50, 66, 54)),
    'l0.png': (24, 64, (230, 230, 150)), 'l1.png': (24, 64, (150, 230, 230)), 'tb0.png': (48, 32, (110, 90, 70)),
    'tb1.png': (56, 40, (90, 110, 70)), 'fz.png': (40, 40, (130, 130, 160)),
    'win0.png': (40, 48, (100, 140, 190)), 'win1.png': (40, 48, (120, 160, 210)), 'p0.png': (48, 32, (190, 90, 90)),
    'pai3.png': (40, 24, (210, 190, 70)), 'pai4.png': (40, 24, (70, 190, 210)), 'pip0.png': (8, 96, (140, 140, 140)),
    'pip1.png': (8, 96, (160, 160, 160)), 'pip2.png': (32, 8, (120, 120, 120)),
    'steel.png': (64, 16, (150, 160, 170)), 'pail.png': (24, 32, (90, 110, 160)), 'net.png': (64, 48, (100, 100, 80)),
    'win.png': (160, 80, (240, 200, 40)), 'fail.png': (160, 80, (120, 120, 120)),
}

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    make_dats()
    for stage in range(3):
        for m in range(4):
            mdb(stage, m)
    assert len(TEXTS) == 75
    lang = struct.pack('>h', len(TEXTS))
    for s in TEXTS:
        u = s.encode('utf-8')  # = modified UTF-8 for these characters (no NUL, all in the BMP)
        lang += struct.pack('>H', len(u)) + u
    put('Texts.lang', lang)
    midi('m.mid', [60, 64, 67, 72])
    midi('win.mid', [67, 72, 76])
    midi('lose.mid', [64, 60, 55])
    for name, (w, h, col) in SHEETS.items():
        if name in IMAGES:  # huo.png is also a still decoration: keep the larger size
            w, h = max(w, IMAGES[name][0]), max(h, IMAGES[name][1])
        png(name, w, h, col)
    for name, spec in IMAGES.items():
        if name not in SHEETS:
            png(name, *spec)
