// Stand-in for the event's server: the app's five calls, each answer computed from the request
// and data.json; submitted answers kept in memory. Run: node stubs/server.js [port, 8046]
const http = require('http');
const data = require('./data.json');
const port = Number(process.argv[2] || 8046);
const submitted = {};

const send = (res, code, body) => res.writeHead(code, { 'Content-Type': 'application/json' }).end(JSON.stringify(body));
const notFound = (res, message) => send(res, 404, { error: { message } });
const invalid = (res, message) => send(res, 422, { errors: [{ message }] });
const ofEvent = (list, event) => list.filter(item => String(item.event_id) === event);
const lists = { '/api/v1/speaker/get-speakers-agenda': data.agenda, '/api/v1/sponsor/listcategory': data.categories,
  '/api/v1/survey/all': data.surveys };

function answer(req, res, body) {
  const url = new URL(req.url, 'http://localhost'), q = url.searchParams, path = url.pathname;
  const anonymous = !q.get('udid') && !q.get('attendee_id') && 'udid or attendee_id is required';
  const event = q.get('event_id');
  let m;
  if (req.method === 'GET' && lists[path]) {
    if (path.endsWith('/all') && anonymous) return invalid(res, anonymous);
    if (!data.events.includes(Number(event))) return notFound(res, `No event ${event}`);
    const limit = Number(q.get('limit') || 99), page = Number(q.get('page') || 1);
    return send(res, 200, { data: ofEvent(lists[path], event).slice((page - 1) * limit, page * limit) });
  }
  if (req.method === 'GET' && (m = path.match(/^\/survey\/(\d+)\/([^/]+)$/))) {
    if (anonymous) return invalid(res, anonymous);
    const survey = ofEvent(data.surveys, m[1]).find(s => s.id === m[2]);
    return survey ? send(res, 200, { survey }) : notFound(res, `No survey ${m[2]} in event ${m[1]}`);
  }
  if (req.method === 'POST' && (m = path.match(/^\/survey\/submit_answer\/(\d+)$/))) {
    const helper = JSON.parse(body);
    const answers = (helper.questionsToSubmit || []).filter(a => a.answer);
    const survey = ofEvent(data.surveys, m[1]).find(s => s.id === helper.surveyId);
    if (answers.length === 0) return invalid(res, 'No answers to submit');
    if (!survey) return notFound(res, `No survey ${helper.surveyId} in event ${m[1]}`);
    const kept = submitted[survey.id] = (submitted[survey.id] || []).concat(answers);
    return send(res, 200, { message: `${survey.title}: ${answers.length} answer(s) saved, ${kept.length} in all` });
  }
  notFound(res, `No ${req.method} ${path}`);
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => { body += chunk; });
  req.on('end', () => { try { answer(req, res, body); } catch (e) { invalid(res, e.message); } });
}).listen(port, () => console.log(`stand-in event server on port ${port}`));
