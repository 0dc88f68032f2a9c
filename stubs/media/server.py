# Stand-in for the recitation media server that DownloadService fetches from.
# Answers GET /<qari id>/<3-digit surah>/<verse id>.mp3 with one silent clip (silence.mp3) for
# every qari id of qari_id_array and every verse that tafsiran18.csv lists under that surah;
# anything else gets 404. Usage: python3 stubs/media/server.py PORT
import csv
import os
import sys
import xml.etree.ElementTree as ElementTree
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
MAIN = os.path.join(HERE, "..", "..", "src", "main")

arrays = ElementTree.parse(os.path.join(MAIN, "res", "values", "arrays.xml")).getroot()
QARI_IDS = [item.text for item in arrays.find("string-array[@name='qari_id_array']")]
with open(os.path.join(MAIN, "assets", "tafsiran18.csv"), encoding="utf-8") as rows:
    VERSES = {"%03d/%s" % (int(row[1]), row[0]) for row in csv.reader(rows) if row}
PATHS = {"/%s/%s.mp3" % (qari, verse) for qari in QARI_IDS for verse in VERSES}
with open(os.path.join(HERE, "silence.mp3"), "rb") as clip:
    CLIP = clip.read()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path not in PATHS:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("Content-Length", str(len(CLIP)))
        self.end_headers()
        self.wfile.write(CLIP)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
