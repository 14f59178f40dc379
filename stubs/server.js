// The one local server behind api.parse.com and graph.facebook.com (the JVM's hosts file points
// both names at 127.0.0.1): https on 443 and http on 80, routed by Host to the real parse-server
// (on PostgreSQL) or to the Graph API stand-in. Seeds the favorite restaurants when the class is empty.
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const graph = require('./graph');

const run = path.join(__dirname, 'run');
const APP_ID = 'YOUR_APPLICATION_ID_BASE';
const CLIENT_KEY = 'YOUR_CLIENT_KEY_BASE';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'stubs-master-key';
const PG_PORT = process.env.PG_PORT || '54329';

// A call to our own parse-server, as a client of api.parse.com would make it.
function rest(method, url, body, type) {
  return new Promise((resolve, reject) => {
    const req = http.request({ host: '127.0.0.1', port: 80, method, path: '/1/' + url,
      headers: { Host: 'api.parse.com', 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY,
        'Content-Type': type || 'application/json' } }, (res) => {
      let text = '';
      res.on('data', (c) => { text += c; });
      res.on('end', () => (res.statusCode < 300 ? resolve(JSON.parse(text)) : reject(new Error(text))));
    });
    req.on('error', reject);
    req.end(Buffer.isBuffer(body) ? body : JSON.stringify(body));
  });
}

function flags(object, labels) {
  return Object.keys(labels).filter((k) => object && Number(object[k]) === 1).map((k) => labels[k]);
}

// A favoriteRestaurants row with the columns the app's UploadDataTask writes.
async function seedRow(place, addBy) {
  const picture = await new Promise((resolve) => graph({ method: 'GET', url: '/' + place.id + '/picture' },
    { writeHead() {}, end: resolve }));
  const file = await rest('POST', 'files/' + place.id + '_photo.png', picture, 'image/png');
  const days = ['mon', 'tue', 'wed', 'thu', 'fri', 'sat', 'sun'];
  const hours = place.hours || {};
  await rest('POST', 'classes/favoriteRestaurants', {
    placeId: place.id, City: place.location.city, Name: place.name, Street: place.location.street,
    image: { __type: 'File', name: file.name }, phoneNumber: place.phone, website: place.website,
    specialties: flags(place.restaurant_specialties, { dinner: 'dinner', lunch: 'lunch', drinks: 'drinks',
      breakfast: 'breakfast', coffee: 'coffee' }).join(' - '),
    service: flags(place.restaurant_services, { kids: 'Good for kids', delivery: 'Delivery', walkins: 'Walk-Ins Welcome',
      catering: 'Catering', reserve: 'Takes Reservations', groups: 'Good For Groups', waiter: 'Waiter Service',
      outdoor: 'Outdoor Seating', takeout: 'Take Out' }).join(', '),
    parking: flags(place.parking, { lot: 'lot', valet: 'valet', street: 'street' }).join(', '),
    payment: place.price_range,
    hours: place.hours ? days.map((d) => (hours[d + '_1_open'] && hours[d + '_1_close']
      ? hours[d + '_1_open'] + ' - ' + hours[d + '_1_close'] : 'close')) : [],
    point: { __type: 'GeoPoint', latitude: place.location.latitude, longitude: place.location.longitude },
    addBy,
  });
}

async function seed() {
  // Postgres answers a count without a where clause from its estimate, so look for a row instead.
  const { results } = await rest('GET', 'classes/favoriteRestaurants?limit=1');
  if (results.length > 0) return;
  for (const place of graph.data.places) {
    const addBy = graph.data.users.filter((u) => u.favorites.includes(place.id)).map((u) => u.id);
    if (addBy.length) await seedRow(place, addBy);
  }
}

async function main() {
  const parse = new ParseServer({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    databaseURI: 'postgres://postgres@127.0.0.1:' + PG_PORT + '/parse',
    serverURL: 'https://api.parse.com/1',
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true },
    enableSanitizedErrorResponse: false,
  });
  await parse.start();
  const parseApp = express();
  parseApp.use('/1', parse.app);
  const route = (req, res) => ((req.headers.host || '').startsWith('graph.facebook.com') ? graph(req, res) : parseApp(req, res));
  const tls = { key: fs.readFileSync(path.join(run, 'key.pem')), cert: fs.readFileSync(path.join(run, 'cert.pem')) };
  await new Promise((resolve) => https.createServer(tls, route).listen(443, '127.0.0.1', resolve));
  await new Promise((resolve) => http.createServer(route).listen(80, '127.0.0.1', resolve));
  await seed();
  fs.writeFileSync(path.join(run, 'ready'), 'ready\n');
  console.log('ready: https://127.0.0.1:443 and http://127.0.0.1:80 (api.parse.com -> parse-server, graph.facebook.com -> Graph stand-in)');
}

process.on('SIGTERM', () => process.exit(0));
main().catch((e) => {
  console.error(e);
  process.exit(1);
});
