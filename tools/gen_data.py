#!/usr/bin/env python3
"""Generate the small sample database CSVs and mukadimah.xml for the test bed.

All text is sample text written for this project. Output is deterministic.
Run from the repository root:  python3 tools/gen_data.py
"""
import csv
import io
import math
import os

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
VALUES = os.path.join(ROOT, "src", "main", "res", "values")
PAGES, JUZ = 604, 30
KEYWORDS = ("mercy", "rahmat", "zamzam", "zebra")

NAMES_EN = """Al-Fatihah Al-Baqarah Ali_Imran An-Nisa Al-Maidah Al-Anam Al-Araf Al-Anfal
At-Tawbah Yunus Hud Yusuf Ar-Rad Ibrahim Al-Hijr An-Nahl Al-Isra Al-Kahf Maryam Taha
Al-Anbiya Al-Hajj Al-Muminun An-Nur Al-Furqan Ash-Shuara An-Naml Al-Qasas Al-Ankabut
Ar-Rum Luqman As-Sajdah Al-Ahzab Saba Fatir Ya-Sin As-Saffat Sad Az-Zumar Ghafir Fussilat
Ash-Shura Az-Zukhruf Ad-Dukhan Al-Jathiyah Al-Ahqaf Muhammad Al-Fath Al-Hujurat Qaf
Adh-Dhariyat At-Tur An-Najm Al-Qamar Ar-Rahman Al-Waqiah Al-Hadid Al-Mujadilah Al-Hashr
Al-Mumtahanah As-Saff Al-Jumuah Al-Munafiqun At-Taghabun At-Talaq At-Tahrim Al-Mulk
Al-Qalam Al-Haqqah Al-Maarij Nuh Al-Jinn Al-Muzzammil Al-Muddaththir Al-Qiyamah Al-Insan
Al-Mursalat An-Naba An-Naziat Abasa At-Takwir Al-Infitar Al-Mutaffifin Al-Inshiqaq
Al-Buruj At-Tariq Al-Ala Al-Ghashiyah Al-Fajr Al-Balad Ash-Shams Al-Layl Ad-Duha
Ash-Sharh At-Tin Al-Alaq Al-Qadr Al-Bayyinah Az-Zalzalah Al-Adiyat Al-Qariah At-Takathur
Al-Asr Al-Humazah Al-Fil Quraysh Al-Maun Al-Kawthar Al-Kafirun An-Nasr Al-Masad
Al-Ikhlas Al-Falaq An-Nas""".split()
NAMES_EN = [n.replace("_", " ") for n in NAMES_EN]
NAMES_MY = """Al-Fatihah Al-Baqarah Ali_Imran An-Nisaa Al-Maidah Al-Anaam Al-Aaraf Al-Anfaal
At-Taubah Yunus Hud Yusuf Ar-Raad Ibrahim Al-Hijr An-Nahl Al-Israa Al-Kahfi Maryam Taha
Al-Anbiyaa Al-Hajj Al-Muminun An-Nur Al-Furqan Asy-Syuaraa An-Naml Al-Qasas Al-Ankabut
Ar-Rum Luqman As-Sajdah Al-Ahzab Saba Fatir Yasin As-Saffat Sad Az-Zumar Ghafir Fussilat
Asy-Syura Az-Zukhruf Ad-Dukhan Al-Jathiyah Al-Ahqaf Muhammad Al-Fath Al-Hujurat Qaf
Az-Zariyat At-Tur An-Najm Al-Qamar Ar-Rahman Al-Waqiah Al-Hadid Al-Mujadalah Al-Hasyr
Al-Mumtahanah As-Saff Al-Jumuah Al-Munafiqun At-Taghabun At-Talaq At-Tahrim Al-Mulk
Al-Qalam Al-Haqqah Al-Maarij Nuh Al-Jin Al-Muzzammil Al-Muddathir Al-Qiyamah Al-Insan
Al-Mursalat An-Naba An-Naziat Abasa At-Takwir Al-Infitar Al-Mutaffifin Al-Insyiqaq
Al-Buruj At-Tariq Al-Ala Al-Ghasyiyah Al-Fajr Al-Balad Asy-Syams Al-Lail Ad-Dhuha
Al-Insyirah At-Tin Al-Alaq Al-Qadr Al-Bayyinah Az-Zalzalah Al-Adiyat Al-Qariah At-Takathur
Al-Asr Al-Humazah Al-Fil Quraisy Al-Maun Al-Kauthar Al-Kafirun An-Nasr Al-Masad
Al-Ikhlas Al-Falaq An-Nas""".split()
NAMES_MY = [n.replace("_", " ") for n in NAMES_MY]
MADANI = {2, 3, 4, 5, 8, 9, 13, 22, 24, 33, 47, 48, 49, 55, 57, 58, 59, 60, 61, 62,
          63, 64, 65, 66, 76, 98, 99, 110}

# Parallel (English, Malay) phrase lists for the sample sentences.
SUBJ = [("the traveller", "pengembara itu"), ("the farmer", "petani itu"),
        ("the child", "kanak-kanak itu"), ("the teacher", "guru itu"),
        ("the merchant", "pedagang itu"), ("the fisherman", "nelayan itu"),
        ("the old woman", "wanita tua itu"), ("the shepherd", "gembala itu"),
        ("the student", "pelajar itu"), ("the neighbour", "jiran itu"), ("the poet", "penyair itu")]
VERB = [("remembers", "mengingati"), ("walks toward", "berjalan ke arah"), ("looks at", "memandang"),
        ("writes about", "menulis tentang"), ("cares for", "menjaga"),
        ("waits near", "menunggu berhampiran"), ("thinks about", "memikirkan")]
OBJ = [("the quiet river", "sungai yang tenang"), ("the green hills", "bukit yang hijau"),
       ("the open door", "pintu yang terbuka"), ("the old tree", "pokok yang tua"),
       ("the bright stars", "bintang yang terang"), ("the small garden", "taman yang kecil"),
       ("the long road", "jalan yang panjang"), ("the warm bread", "roti yang hangat"),
       ("the empty boat", "perahu yang kosong")]
TIME = [("at dawn", "pada waktu subuh"), ("in the evening", "pada waktu petang"),
        ("after the rain", "selepas hujan"), ("before the night", "sebelum malam"),
        ("every morning", "setiap pagi"), ("during the journey", "semasa perjalanan"),
        ("under the moon", "di bawah bulan")]
# Keyword sentences: {s} subject, {v} verb, {o} object, {t} time. Kinds 2 and 4 put
# accented letters before the match; kinds 1 and 4 capitalise the keyword.
MERCY = [("{s} prays for mercy {t}.", "{s} berdoa memohon rahmat {t}."),
         ("Mercy reaches {o} {t}.", "Rahmat sampai kepada {o} {t}."),
         ("At the café {s} speaks of mercy {t}.", "Di sebuah kafé {s} bercakap tentang rahmat {t}."),
         ("{s} {v} {o} and feels the mercy of the day.", "{s} {v} {o} dan merasai rahmat hari itu."),
         ("Like déjà vu {s} finds Mercy {t}.", "Seperti déjà vu {s} menemui Rahmat {t}.")]
PLAIN = ("{s} {v} {o} {t}.", "{s} {v} {o} {t}.")
ZAMZAM = ("The pilgrims drink from the well of Zamzam {t}.",
          "Para jemaah minum dari telaga Zamzam {t}.")
N_MERCY, ZAMZAM_K = 45, 300

ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩"


def ar_num(n):
    return "".join(ARABIC_DIGITS[int(c)] for c in str(n))


def cap(text):
    return text[0].upper() + text[1:]


def verse_counts():
    counts = [7] + [4 + (s * 7) % 5 for s in range(2, 114)] + [2]  # 114 needs <=2 to sit on p604
    return counts


def build():
    counts = verse_counts()
    verses = []  # (k, surah, ayah)
    for s, n in enumerate(counts, 1):
        for a in range(1, n + 1):
            verses.append((len(verses) + 1, s, a))
    m = len(verses)
    page = {k: math.ceil(k * PAGES / m) for k, _, _ in verses}
    juz_of = lambda p: math.ceil(p * JUZ / PAGES)
    mercy_ks = [3 + 15 * i for i in range(N_MERCY)]

    tafsir = []
    for k, s, a in verses:
        sub, vb, ob, tm = SUBJ[k % 11], VERB[(k * 3) % 7], OBJ[(k * 5) % 9], TIME[(k * 2) % 7]
        if k in mercy_ks:
            tpl = MERCY[mercy_ks.index(k) % len(MERCY)]
        elif k == ZAMZAM_K:
            tpl = ZAMZAM
        else:
            tpl = PLAIN
        en, my = (cap(t.format(s=sub[i], v=vb[i], o=ob[i], t=tm[i])) for i, t in enumerate(tpl))
        tafsir.append(["q_%d" % k, s, a, "آية " + ar_num(a), en, my, en, en])

    coord, line = [], {}
    for k, s, a in verses:
        p = page[k]
        rows = [("s_%d" % s, 0)] if a == 1 else []
        rows += [("q_%d" % k, a)] * (2 if k % 5 == 0 else 1)
        for aid, ayah in rows:
            i = line.get(p, 0)
            line[p] = i + 1
            y1 = 100.0 + i * 120
            coord.append([aid, p, 80.0, 1200.0, y1, y1 + 116.0, s, ayah, juz_of(p)])

    surah = []
    for s, n in enumerate(counts, 1):
        k = next(v[0] for v in verses if v[1] == s and v[2] == 1)
        surah.append([s, juz_of(page[k]), page[k], "Madaniyyah" if s in MADANI else "Makkiyyah",
                      n, NAMES_EN[s - 1], NAMES_MY[s - 1]])

    juzlist = []
    for j in range(1, JUZ + 1):
        inj = [v for v in verses if juz_of(page[v[0]]) == j]
        for i in range(8):
            k, s, a = inj[i * len(inj) // 8]
            juzlist.append([j, 2 * j - 1 + i // 4, i % 4 + 1, s, a, page[k], "ربع " + ar_num(a)])
    return verses, page, tafsir, coord, surah, juzlist


def write_csv(name, rows):
    buf = io.StringIO()
    csv.writer(buf, lineterminator="\n", quoting=csv.QUOTE_MINIMAL).writerows(rows)
    with open(os.path.join(ASSETS, name), "w", encoding="utf-8", newline="") as f:
        f.write(buf.getvalue())


def write_mukadimah(surah):
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           "<!-- Generated by tools/gen_data.py: short sample introductions. -->", "<resources>"]
    for lang in ("bm", "en"):
        for s, juz, pg, loc, n, en, my in surah:
            if lang == "bm":
                body = ("<h3>Surah %d: %s</h3><p>Surah %s. Aplikasi ujian ini memuatkan %d ayat contoh"
                        " bermula di halaman %d dalam juz %d.</p>" % (s, my, loc, n, pg, juz))
            else:
                body = ("<h3>Surah %d: %s</h3><p>A %s surah. This test bed holds %d sample verses"
                        " of it from page %d in juz %d.</p>" % (s, en, loc, n, pg, juz))
            assert "'" not in body and '"' not in body and "\\" not in body and "%" not in body
            out.append('    <string name="mukadimah%d_%s"><![CDATA[%s]]></string>' % (s, lang, body))
    out.append("</resources>")
    with open(os.path.join(VALUES, "mukadimah.xml"), "w", encoding="utf-8", newline="") as f:
        f.write("\n".join(out) + "\n")


def check(verses, page, tafsir, coord, surah, juzlist):
    m = len(verses)
    assert 650 <= m <= 720 and len(NAMES_EN) == len(NAMES_MY) == 114
    assert [t[0] for t in tafsir] == ["q_%d" % k for k in range(1, m + 1)]
    assert all(all(str(x) for x in t) for t in tafsir)
    assert set(r[1] for r in coord) == set(range(1, PAGES + 1))
    assert coord[0][0] == "s_1" and coord[0][1] == 1 and coord[-1][1] == PAGES
    assert [r[0] for r in coord if r[0].startswith("s")] == ["s_%d" % s for s in range(1, 115)]
    assert [(r[1], r[4]) for r in coord] == sorted((r[1], r[4]) for r in coord)
    juzs = [r[8] for r in coord]
    assert juzs == sorted(juzs) and juzs[0] == 1 and juzs[-1] == JUZ
    by_aid = {}
    for r in coord:
        assert r[2] < r[3] <= 1280 and r[4] < r[5] <= 2071
        by_aid.setdefault(r[0], []).append(r)
    for i, r in enumerate(coord):  # lines of one verse adjacent; headers before first verse
        if r[0].startswith("s"):
            nxt = coord[i + 1]
            assert nxt[1] == r[1] and nxt[6] == r[6] and nxt[7] == 1 and r[7] == 0
    for t in tafsir:
        rows = by_aid[t[0]]
        idx = coord.index(rows[0])
        assert coord[idx:idx + len(rows)] == rows
        assert all(r[6] == t[1] and r[7] == t[2] for r in rows)
    assert sum(len(v) == 2 for v in by_aid.values()) > 100
    for s, juz, pg, loc, n, en, my in surah:
        first = by_aid["q_%d" % next(v[0] for v in verses if v[1] == s and v[2] == 1)][0]
        assert (juz, pg) == (first[8], first[1]) and by_aid["s_%d" % s][0][1] == pg
        assert n == sum(1 for t in tafsir if t[1] == s) and loc in ("Makkiyyah", "Madaniyyah")
    assert [r[0] for r in surah] == list(range(1, 115)) and surah[0][2] == 1 and surah[-1][2] == PAGES
    assert len(juzlist) == 8 * JUZ
    prev = 0
    for j, h, r, s, a, pg, _ in juzlist:
        k = next(v[0] for v in verses if v[1] == s and v[2] == a)
        first = by_aid["q_%d" % k][0]
        assert first[8] == j and first[1] == pg == page[k] and k > prev and 1 <= r <= 4
        assert h in (2 * j - 1, 2 * j)
        prev = k
    counts = {}
    for kw in KEYWORDS:
        counts[kw] = tuple(sum(kw in t[c].lower() for t in tafsir) for c in (4, 5))
    assert counts["mercy"][0] == N_MERCY and counts["rahmat"][1] == N_MERCY
    assert counts["zamzam"] == (1, 1) and counts["zebra"] == (0, 0)
    assert counts["mercy"][1] == 0 and counts["rahmat"][0] == 0
    assert any(any(ord(c) > 127 for c in t[4][:t[4].lower().find("mercy")]) for t in tafsir
               if "mercy" in t[4].lower())
    assert any("Mercy" in t[4] for t in tafsir) and any("Rahmat" in t[5] for t in tafsir)
    for t in surah + juzlist:  # keywords appear only where intended
        assert not any(kw in str(x).lower() for x in t for kw in KEYWORDS)
    for name, width in (("coordinate_test16.csv", 9), ("tafsiran18.csv", 8),
                        ("surah7.csv", 7), ("juzlist4.csv", 7)):
        raw = open(os.path.join(ASSETS, name), "rb").read()
        assert not raw.startswith(b"\xef\xbb\xbf") and b"\\" not in raw and b'"' not in raw
        assert b"\r" not in raw and b"\n\n" not in raw and raw.endswith(b"\n")
        assert all(len(line.split(",")) == width for line in raw.decode("utf-8").splitlines())
    return counts


def main():
    os.makedirs(ASSETS, exist_ok=True)
    os.makedirs(VALUES, exist_ok=True)
    data = build()
    verses, page, tafsir, coord, surah, juzlist = data
    write_csv("coordinate_test16.csv", coord)
    write_csv("tafsiran18.csv", tafsir)
    write_csv("surah7.csv", surah)
    write_csv("juzlist4.csv", juzlist)
    write_mukadimah(surah)
    counts = check(*data)
    z = next(t for t in tafsir if "zamzam" in t[4].lower())
    print("M=%d coordinate rows=%d" % (len(verses), len(coord)))
    print("keyword counts (EN, BM):", counts)
    print("zamzam: %s surah %d ayah %d page %d" % (z[0], z[1], z[2], page[int(z[0][2:])]))


if __name__ == "__main__":
    main()
