// Stand-in for Facebook's Graph API (graph.facebook.com), which can't be had here. It answers the
// calls the app and the Facebook SDK make, computing each answer from facebook-data.json:
// me, me/friends, search?type=place, {id}/picture, and a plain Graph answer for anything else.
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'facebook-data.json'), 'utf8'));

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

function oauthError(res) {
  send(res, 400, { error: { message: 'Invalid OAuth access token.', type: 'OAuthException', code: 190 } });
}

// Great-circle distance in metres.
function distance(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * rad / 2) ** 2 +
    Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((lng2 - lng1) * rad / 2) ** 2;
  return 6371000 * 2 * Math.asin(Math.sqrt(a));
}

function searchPlaces(params) {
  const [lat, lng] = (params.get('center') || '').split(',').map(Number);
  const radius = Number(params.get('distance') || 0);
  const text = (params.get('q') || '').toLowerCase();
  const limit = Number(params.get('limit') || 0) || data.places.length;
  const fields = params.get('fields') ? params.get('fields').split(',').concat('id') : null;
  return data.places
    .filter((p) => !radius || isNaN(lat) || (p.location && distance(lat, lng, p.location.latitude, p.location.longitude) <= radius))
    .filter((p) => p.name.toLowerCase().includes(text))
    .slice(0, limit)
    .map((p) => fields ? Object.fromEntries(Object.entries(p).filter(([k]) => fields.includes(k))) : p);
}

// A small PNG of one colour, the colour following the id.
function picture(id) {
  let hash = 0;
  for (const c of id) hash = (hash * 31 + c.charCodeAt(0)) >>> 0;
  const size = 50;
  const row = Buffer.alloc(1 + size * 3);
  for (let x = 0; x < size; x++) row.set([hash & 0xff, (hash >> 8) & 0xff, (hash >> 16) & 0xff], 1 + x * 3);
  const chunk = (type, body) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(body.length);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), body])));
    return Buffer.concat([len, Buffer.from(type), body, crc]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(size, 0);
  header.writeUInt32BE(size, 4);
  header.set([8, 2, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

module.exports = function graph(req, res) {
  const url = new URL(req.url, 'https://graph.facebook.com');
  const parts = url.pathname.split('/').filter(Boolean);
  if (/^v\d+\.\d+$/.test(parts[0])) parts.shift();
  const params = url.searchParams;

  if (parts[1] === 'picture') {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    return res.end(picture(parts[0]));
  }
  if (req.method === 'GET' && parts[0] === 'me') {
    const user = data.users.find((u) => u.access_token === params.get('access_token'));
    if (!user) return oauthError(res);
    if (parts[1] === 'friends') {
      const friends = data.users.filter((u) => user.friends.includes(u.id));
      return send(res, 200, { data: friends.map((u) => ({ id: u.id, name: u.name })) });
    }
    return send(res, 200, { id: user.id, name: user.name });
  }
  if (req.method === 'GET' && parts[0] === 'search' && params.get('type') === 'place') {
    return send(res, 200, { data: searchPlaces(params) });
  }
  // What the SDK sends on its own (app settings, app events): a Graph answer that lets it go on.
  return send(res, 200, req.method === 'GET' ? { id: parts[0] || '' } : { success: true });
};

module.exports.data = data;
