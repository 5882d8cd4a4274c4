# Stand-in for the OCR service's token and business_card endpoints (reads images with tesseract), run on this machine for runs and tests.
import base64, binascii, json, re, secrets, subprocess, sys, tempfile, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOKENS = set()
FIELDS = ["NAME", "MOBILE", "EMAIL", "TEL", "TITLE", "URL", "COMPANY", "ADDR"]
EMAIL = re.compile(r"[\w.+-]+@[\w-]+(\.[\w-]+)+")
URL = re.compile(r"(https?://|www\.)\S+|^[\w-]+(\.[\w-]+)*\.(com|cn|net|org|io|info|biz)(/\S*)?$", re.I)
LABEL = re.compile(r"^[^\d:：@/]{1,12}[:：](?!/)\s*")  # "Mobile:", "Tel:", "手机：" ...
COMPANY = re.compile(r"co\.|\bltd\b|\binc\b|company|\bcorp|group|公司|集团", re.I)
ADDR = re.compile(r"\broad\b|\bstreet\b|\bst\.|\brd\b|路|号|区", re.I)


def sort_lines(text):
    r = {f: [] for f in FIELDS}
    rest = []
    for line in filter(None, (l.strip() for l in text.splitlines())):
        v = LABEL.sub("", line)
        digits = re.sub(r"\D", "", v)
        m = re.sub(r"^86(?=\d{11}$)", "", re.sub(r"[\s+-]", "", v))
        if EMAIL.search(v):
            r["EMAIL"].append(EMAIL.search(v).group())
        elif URL.search(v):
            r["URL"].append(v)
        elif re.fullmatch(r"1\d{10}", m):
            r["MOBILE"].append(m)
        elif len(digits) >= 7 and not ADDR.search(v):
            r["TEL"].append(v)
        elif COMPANY.search(v):
            r["COMPANY"].append(v)
        elif ADDR.search(v):
            r["ADDR"].append(v)
        elif re.search(r"\w", v):
            rest.append(v)
    r["NAME"], r["TITLE"] = rest[:1], rest[1:2]
    return r


def ocr(b64):
    try:
        data = base64.b64decode(re.sub(r"[\r\n]", "", b64.replace(" ", "+")), validate=True)
    except (binascii.Error, ValueError):
        return None
    with tempfile.NamedTemporaryFile() as f:
        f.write(data)
        f.flush()
        try:
            p = subprocess.run(["tesseract", f.name, "stdout"], capture_output=True, text=True, timeout=60)
        except subprocess.TimeoutExpired:
            return None
    return p.stdout if p.returncode == 0 else None


class Handler(BaseHTTPRequestHandler):
    def send(self, obj, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlsplit(self.path)
        q = parse_qs(url.query)
        n = int(self.headers.get("Content-Length") or 0)
        q.update(parse_qs(self.rfile.read(n).decode("latin-1")))
        arg = lambda k: q.get(k, [""])[0]
        if url.path == "/oauth/2.0/token":
            if arg("grant_type") != "client_credentials" or not arg("client_id"):
                return self.send({"error": "invalid_client", "error_description": "unknown client id"}, 401)
            token = secrets.token_hex(32)
            TOKENS.add(token)
            self.send({"access_token": token, "expires_in": 2592000})
        elif url.path == "/rest/2.0/ocr/v1/business_card":
            if arg("access_token") not in TOKENS:
                return self.send({"error_code": 110, "error_msg": "Access token invalid or no longer valid"})
            text = ocr(arg("image")) if arg("image") else None
            if text is None:
                return self.send({"error_code": 216201, "error_msg": "image format error"})
            r = sort_lines(text)
            self.send({"log_id": time.time_ns() // 1000, "words_result_num": len(r), "words_result": r})
        else:
            self.send_error(404)

    do_GET = do_POST

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8590
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
