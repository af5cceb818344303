-- Sample database for the app (src/main/assets/bible.db). Build it from the project root:
--   rm -f src/main/assets/bible.db && sqlite3 src/main/assets/bible.db < scripts/bible.sql
-- Book names are the real ones; every verse, heading, commentary and note text is sample text
-- written for this project (copied from no translation). Text is stored plain.
-- libros._id runs 1..N in canon order, Old Testament first: 3 Old Testament books
-- (R.string.jtabernBrought = 3). book_number is the book's place in the 73-book canon and keys
-- notas, comentarios, cabezales and bless; versiculos.libro holds libros._id.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE libros (_id INTEGER PRIMARY KEY, book_number INTEGER NOT NULL, nombre TEXT NOT NULL);
INSERT INTO libros (_id, book_number, nombre) VALUES
  (1, 1, 'Genesis'),
  (2, 2, 'Exodus'),
  (3, 8, 'Ruth'),
  (4, 47, 'Matthew'),
  (5, 48, 'Mark'),
  (6, 50, 'John');

CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL,
  numero INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0);
CREATE INDEX versiculos_libro_capitulo ON versiculos (libro, capitulo);
-- bis = 1: favourite; mark = colour index of a highlight (0 = none)
INSERT INTO versiculos (_id, libro, capitulo, numero, texto, bis, mark) VALUES
  (1, 1, 1, 1, 'A wide valley lay open under a pale morning sky.', 0, 0),
  (2, 1, 1, 2, 'Cattle grazed slowly near a clear pool at the edge of the valley.', 0, 0),
  (3, 1, 1, 3, 'Birds rose from the reeds and circled over the bend in the river.', 1, 0),
  (4, 1, 1, 4, 'By noon the shadows had grown short beside the old stones.', 0, 0),
  (5, 1, 1, 5, 'Evening came with a cool breeze, and the travellers lit a small fire.', 0, 0),
  (6, 1, 2, 1, 'The travellers packed their tents before the sun was up.', 0, 0),
  (7, 1, 2, 2, 'They followed the stream toward the blue line of the hills.', 0, 3),
  (8, 1, 2, 3, 'Along the way they counted the trees that bore fruit.', 0, 0),
  (9, 1, 2, 4, 'At night they shared bread and told stories by the fire.', 0, 0),
  (10, 1, 3, 1, 'A narrow path led through the orchard to a small stone house.', 0, 0),
  (11, 1, 3, 2, 'The door was open, and the smell of baked bread filled the room.', 0, 0),
  (12, 1, 3, 3, 'No one spoke for a while, and the silence felt like rest.', 0, 0),
  (13, 2, 1, 1, 'A row of houses stood along the riverbank, each with a small garden.', 0, 0),
  (14, 2, 1, 2, 'The households grew, and the town near the river grew with them.', 0, 0),
  (15, 2, 1, 3, 'Builders raised a new roof over the granary before the rains.', 0, 0),
  (16, 2, 1, 4, 'Still, the children played in the lanes each evening.', 0, 6),
  (17, 2, 2, 1, 'A woman wove baskets by her doorway and sang as she worked.', 0, 0),
  (18, 2, 2, 2, 'Her neighbours stopped to listen and left with lighter hearts.', 0, 0),
  (19, 2, 2, 3, 'The song was simple, yet it stayed with them for many days.', 0, 0),
  (20, 3, 1, 1, 'Two friends walked together along the road between the villages.', 0, 0),
  (21, 3, 1, 2, 'One carried a water jar, the other a bundle of wool.', 0, 0),
  (22, 3, 1, 3, 'They talked about the places they hoped to see one day.', 0, 0),
  (23, 3, 1, 4, 'At the crossroads they rested under a fig tree.', 0, 0),
  (24, 3, 2, 1, 'The market was busy with sellers of cloth, oil and spices.', 0, 0),
  (25, 3, 2, 2, 'A kind merchant gave them a fair price for their wool.', 1, 2),
  (26, 3, 2, 3, 'They bought lamp oil and a loaf of warm bread.', 0, 0),
  (27, 3, 3, 1, 'When night fell, the town gate was closed and the streets grew quiet.', 0, 0),
  (28, 3, 3, 2, 'A lamp burned late in one window above the square.', 0, 0),
  (29, 3, 3, 3, 'Morning found them rested and ready to go home.', 0, 0),
  (30, 4, 1, 1, 'The record opens with an old scroll kept in a cedar box.', 0, 0),
  (31, 4, 1, 2, 'Each line on the scroll was written in a careful, steady hand.', 0, 0),
  (32, 4, 1, 3, 'Readers traced the lines with a finger so as not to lose their place.', 0, 0),
  (33, 4, 1, 4, 'The last line was left blank, waiting for someone to finish it.', 1, 0),
  (34, 4, 2, 1, 'A caravan arrived at the well, its camels slow and dusty.', 0, 0),
  (35, 4, 2, 2, 'The drivers watered the animals and filled their skins.', 0, 0),
  (36, 4, 2, 3, 'Before leaving they sang a song of thanks for the cool water.', 0, 0),
  (37, 5, 1, 1, 'The news went round the town as quickly as a runner.', 0, 0),
  (38, 5, 1, 2, 'A potter shaped bowls at his wheel while the sun rose.', 0, 0),
  (39, 5, 1, 3, 'He hummed a tune his father had taught him long ago.', 0, 0),
  (40, 5, 1, 4, 'By midday a row of new bowls stood drying on the wall.', 0, 9),
  (41, 5, 2, 1, 'The town held a small fair at the end of the week.', 0, 0),
  (42, 5, 2, 2, 'Tables were set out with figs, olives and honey cakes.', 0, 0),
  (43, 5, 2, 3, 'Everyone found a seat, and no one went home hungry.', 0, 0),
  (44, 6, 1, 1, 'A well stood in the centre of the village, shaded by two olive trees.', 1, 0),
  (45, 6, 1, 2, 'Women came to it early, before the heat of the day.', 0, 0),
  (46, 6, 1, 3, 'The water was cold and clear, drawn up with a long rope.', 0, 0),
  (47, 6, 1, 4, 'Children waited their turn, holding small clay cups.', 0, 0),
  (48, 6, 1, 5, 'By mid-morning the square was empty again.', 0, 0),
  (49, 6, 2, 1, 'On the hillside, shepherds moved their flocks to fresh pasture.', 0, 0),
  (50, 6, 2, 2, 'Dogs ran ahead to keep the lambs from straying.', 0, 0),
  (51, 6, 2, 3, 'At dusk the flocks were led back to the village.', 0, 0),
  (52, 6, 3, 1, 'A teacher sat on the steps and answered the questions of the young.', 0, 1),
  (53, 6, 3, 2, 'Some questions were easy, and some took a long time to answer.', 0, 0),
  (54, 6, 3, 3, 'When the stars came out, they all went home thinking.', 0, 0);

-- User notes (the app adds, edits and deletes these); date is yyyy-MM-dd HH:mm:ss
CREATE TABLE notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter INTEGER NOT NULL,
  verse INTEGER NOT NULL, text TEXT NOT NULL, date TEXT NOT NULL);
INSERT INTO notas (book_number, chapter, verse, text, date) VALUES
  (1, 1, 1, 'Read this again on Sunday.', '2024-03-10 09:15:00'),
  (2, 2, 2, 'A good line for the study group.', '2024-04-02 18:40:00'),
  (8, 1, 2, 'Remember the water jar.', '2024-05-21 07:05:00'),
  (50, 1, 2, 'Early mornings are the best time to read.', '2024-06-14 21:30:00');

-- Commentary on single verses (chapter_number_from / verse_number_from)
CREATE TABLE comentarios (book_number INTEGER NOT NULL, chapter_number_from INTEGER NOT NULL,
  verse_number_from INTEGER NOT NULL, text TEXT NOT NULL);
INSERT INTO comentarios (book_number, chapter_number_from, verse_number_from, text) VALUES
  (1, 1, 1, 'The opening line sets the scene for the whole chapter.'),
  (1, 1, 4, 'Midday marks the turning point of the first chapter.'),
  (8, 1, 4, 'The fig tree is a place of rest that the friends remember later.'),
  (47, 1, 2, 'The care of the writer is described here, not the names themselves.'),
  (48, 2, 2, 'The list of foods shows how generous the town is.'),
  (50, 1, 3, 'The rope and the well are simple pictures of daily work.');

-- Section headings, shown above a verse (same table the helper creates when it is missing)
CREATE TABLE cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL,
  verse int(11) NOT NULL, subheading text NOT NULL);
INSERT INTO cabezales (book_number, chapter, verse, subheading) VALUES
  (1, 1, 1, 'The Valley at Morning'),
  (1, 2, 1, 'Setting Out'),
  (1, 3, 1, 'The Stone House'),
  (2, 1, 1, 'Houses by the River'),
  (8, 1, 1, 'Two Friends on the Road'),
  (47, 1, 1, 'The Cedar Box'),
  (48, 1, 1, 'The Potter''s Morning'),
  (50, 1, 1, 'The Village Well'),
  (50, 2, 1, 'Shepherds on the Hill');

-- Daily blessing verses (book = book_number); the rows are the ones in src/main/assets/bless.sql
CREATE TABLE bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);
.read src/main/assets/bless.sql
