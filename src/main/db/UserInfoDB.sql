-- What the user keeps of an event: schedule, notes, favourites, messages, scanned badges,
-- meetings, survey states and the server update times. A record saved without _id replaces the
-- row that shares a unique key with it (ids made from the clock, such as myNoteId, are not
-- unique: two made in one second are two rows).
CREATE TABLE LastServerUpdate (LastServerUpdate INTEGER, Context TEXT PRIMARY KEY);
CREATE TABLE LastProjectModTime (lastProjectModTime INTEGER, appId TEXT PRIMARY KEY);
CREATE TABLE LastServerUpdates (_id INTEGER PRIMARY KEY AUTOINCREMENT, lastServerUpdateId TEXT, snapEventId TEXT, attendeeId TEXT, type TEXT, lastServerUpdateTimestamp TEXT, qmActive INTEGER DEFAULT 1, UNIQUE (snapEventId, attendeeId, type));
CREATE TABLE MySchedules (myScheduleId TEXT UNIQUE, objectId TEXT, objectType TEXT, attendeeId TEXT, userAdded INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
CREATE TABLE MyNotes (_id INTEGER PRIMARY KEY AUTOINCREMENT, myNoteId TEXT, objectId TEXT, objectType TEXT, attendeeId TEXT, note TEXT, time INTEGER, sortOrder INTEGER, qmActive INTEGER DEFAULT 1);
CREATE TABLE MyFavourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, myFavouriteId TEXT, objectId TEXT, objectType TEXT, addedTime INTEGER, attendeeId TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE MyScannedObjects (_id INTEGER PRIMARY KEY AUTOINCREMENT, myScannedObjectId TEXT, objectId TEXT, attendeeId TEXT, objectType TEXT, tableName TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId TEXT, folderType TEXT, isRead INTEGER DEFAULT 0, isMassMessage INTEGER DEFAULT 0, sentTime INTEGER, senderName TEXT, senderId TEXT, recipientId TEXT, recipientName TEXT, subject TEXT, body TEXT, sortOrder INTEGER, qmActive INTEGER DEFAULT 1, UNIQUE (messageId, folderType));
CREATE TABLE Meetings (_id INTEGER PRIMARY KEY AUTOINCREMENT, meetingId TEXT UNIQUE, title TEXT, description TEXT, location TEXT, startTime INTEGER, endTime INTEGER, status TEXT, ownerId TEXT, ownerType TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE AttendeeMeetingLinks (attendeeMeetingLinkId TEXT UNIQUE, meetingId TEXT, attendeeId TEXT, response TEXT DEFAULT '', message TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE CompletedSurveys (_id INTEGER PRIMARY KEY AUTOINCREMENT, completedSurveyId TEXT, surveySessionId TEXT, attendeeId TEXT, state TEXT, qmActive INTEGER DEFAULT 1, UNIQUE (surveySessionId, attendeeId));
CREATE TABLE CompletedPolls (_id INTEGER PRIMARY KEY AUTOINCREMENT, completedPollId TEXT, surveySessionId TEXT, surveyQuestionId TEXT, attendeeId TEXT, state TEXT, qmActive INTEGER DEFAULT 1, UNIQUE (surveySessionId, surveyQuestionId, attendeeId));
