-- The database of IplContentProvider: every table and column that DbTables names, and the
-- AppConfig rows that DbUtility and ILiveUpdateService read. PiiDatabaseHelper runs it when the
-- database is new, and again on an upgrade, so each table is dropped first. Statements end with
-- a semicolon, and no other semicolon may stand here. The tournament's data comes with the updates.
DROP TABLE IF EXISTS Teams;
DROP TABLE IF EXISTS Grounds;
DROP TABLE IF EXISTS Groups;
DROP TABLE IF EXISTS Player;
DROP TABLE IF EXISTS Fixture;
DROP TABLE IF EXISTS History;
DROP TABLE IF EXISTS Schedule;
DROP TABLE IF EXISTS Points;
DROP TABLE IF EXISTS AppConfig;
DROP TABLE IF EXISTS Commentary;
DROP TABLE IF EXISTS AppData;
DROP TABLE IF EXISTS MatchStats;

CREATE TABLE Teams (_id INTEGER PRIMARY KEY, name TEXT, shortname TEXT, coach TEXT, owner TEXT,
	country TEXT, matches INTEGER, won INTEGER, lost INTEGER, tied INTEGER, noresult INTEGER,
	winner TEXT, span TEXT, ranking INTEGER);
CREATE TABLE Grounds (_id INTEGER PRIMARY KEY, name TEXT, firstmatch TEXT, established TEXT,
	capacity INTEGER, testmatches INTEGER, odimatches INTEGER, country TEXT, state TEXT);
CREATE TABLE Groups (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE Player (_id INTEGER PRIMARY KEY, name TEXT, role TEXT, specialrole TEXT, age INTEGER,
	country TEXT, teamId INTEGER);
-- _id is the match number. DbUtility.getLive reads the scores and the result as text.
CREATE TABLE Fixture (_id INTEGER PRIMARY KEY, team1 TEXT, team1_score TEXT DEFAULT '',
	team2 TEXT, team2_score TEXT DEFAULT '', country1 TEXT, country2 TEXT, result TEXT DEFAULT '',
	date TEXT, time TEXT, groundname TEXT, country TEXT, state TEXT, groupname TEXT);
CREATE TABLE History (_id INTEGER PRIMARY KEY, year INTEGER, hostcountry TEXT, tournament TEXT,
	winner TEXT, runnerup TEXT, final TEXT, duration TEXT, result TEXT);
CREATE TABLE Schedule (_id INTEGER PRIMARY KEY, date TEXT, t1 TEXT, t1s TEXT, t2 TEXT, t2s TEXT,
	result TEXT, time TEXT);
CREATE TABLE Points (_id INTEGER PRIMARY KEY, tm TEXT, pd INTEGER, wn INTEGER, lt INTEGER,
	td INTEGER, nr INTEGER, pt INTEGER, rr REAL, gp TEXT, year INTEGER);
CREATE TABLE AppConfig (_id INTEGER PRIMARY KEY, param TEXT UNIQUE, value TEXT, description TEXT,
	type TEXT, pv TEXT, configure INTEGER);
CREATE TABLE Commentary (_id INTEGER PRIMARY KEY, rowId INTEGER, comment TEXT);
CREATE TABLE AppData (_id INTEGER PRIMARY KEY, param TEXT, value TEXT, description TEXT);
CREATE TABLE MatchStats (_id INTEGER PRIMARY KEY, pId INTEGER, mId INTEGER, tId INTEGER, o REAL,
	m INTEGER, r INTEGER, w INTEGER, er INTEGER, res TEXT, out INTEGER);

INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('version', '0', 'Version of the data that the last update brought', 'int', '', 0);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('livescoreupdate', '1', 'Live score updates', 'bool', '0,1', 1);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('tweetservice', '1', 'Tweet search', 'bool', '0,1', 1);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('notification', '1', 'Live score notification', 'bool', '0,1', 1);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('dnfilelink', 'http://localhost:8765/update.json', 'Address of the score update file', 'url', '', 0);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('livestate', '3', 'Set by updates: 0 tournament over, 1 match over, 2 match live, 3 adjusted', 'int', '0,1,2,3', 0);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('sleeptime', '3600', 'Seconds between updates while no match is live', 'int', '', 0);
INSERT INTO AppConfig (param, value, description, type, pv, configure) VALUES ('refreshtime', '60', 'Seconds between updates while a match is live', 'int', '', 0);
