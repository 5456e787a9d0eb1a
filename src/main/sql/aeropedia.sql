-- The database the app bundles (assets/databases/aeropedia.sqlite), built from this file by build-android.sh.
-- Its tables and columns are those that dao/AeropediaDAO.java queries; the rows are plain sample data.
-- deleted_at: soft-delete marker, only ever tested with IS NULL (any non-NULL value hides the row).
CREATE TABLE aircraft_manufacturers (
  id    INTEGER PRIMARY KEY,
  name  TEXT NOT NULL
);
CREATE TABLE aircraft_family (
  id                       INTEGER PRIMARY KEY,
  name                     TEXT NOT NULL,
  aircraft_manufacturer_id INTEGER NOT NULL REFERENCES aircraft_manufacturers(id), -- must be 1 (Airbus) or 2 (Boeing)
  deleted_at               TEXT
);
CREATE TABLE aircraft_variants (
  id                 INTEGER PRIMARY KEY,
  name               TEXT NOT NULL,
  aircraft_family_id INTEGER NOT NULL REFERENCES aircraft_family(id),
  wiki_url           TEXT,              -- NULL hides the Wikipedia button
  number_of_engines  INTEGER,
  deleted_at         TEXT
);
CREATE TABLE aircraft_classes (
  id         INTEGER PRIMARY KEY,
  name       TEXT NOT NULL,
  deleted_at TEXT
);
CREATE TABLE aircraft_class_aircraft_variants (
  id                  INTEGER PRIMARY KEY,
  aircraft_class_id   INTEGER NOT NULL REFERENCES aircraft_classes(id),
  aircraft_variant_id INTEGER NOT NULL REFERENCES aircraft_variants(id),
  deleted_at          TEXT
);
CREATE TABLE engine_types (
  id         INTEGER PRIMARY KEY,
  name       TEXT NOT NULL,
  wiki_url   TEXT,
  deleted_at TEXT
);
CREATE TABLE engine_models (
  id             INTEGER PRIMARY KEY,
  name           TEXT NOT NULL,
  engine_type_id INTEGER NOT NULL REFERENCES engine_types(id),
  deleted_at     TEXT
);
CREATE TABLE engine_variants (
  id              INTEGER PRIMARY KEY,
  name            TEXT NOT NULL,
  engine_model_id INTEGER NOT NULL REFERENCES engine_models(id),
  deleted_at      TEXT
);
CREATE TABLE aircraft_variant_engine_variants (   -- no deleted_at is ever read
  id                  INTEGER PRIMARY KEY,
  aircraft_variant_id INTEGER NOT NULL REFERENCES aircraft_variants(id),
  engine_variant_id   INTEGER NOT NULL REFERENCES engine_variants(id)
);
CREATE TABLE part_descriptions (
  id         INTEGER PRIMARY KEY,
  name       TEXT NOT NULL UNIQUE,     -- looked up by exact name (getDescriptionIdByDescriptionName)
  deleted_at TEXT
);
CREATE TABLE part_images (
  id         INTEGER PRIMARY KEY,
  path       TEXT NOT NULL,            -- Android drawable resource name, see notes
  deleted_at TEXT
);
CREATE TABLE engine_variant_part_descriptions (
  id                  INTEGER PRIMARY KEY,
  engine_variant_id   INTEGER NOT NULL REFERENCES engine_variants(id),
  part_description_id INTEGER NOT NULL REFERENCES part_descriptions(id),
  part_image_id       INTEGER REFERENCES part_images(id),
  order_number        INTEGER NOT NULL, -- group order in the parts tab
  deleted_at          TEXT
);
CREATE TABLE engine_parts (
  id                  INTEGER PRIMARY KEY,
  part_number         TEXT NOT NULL,
  part_description_id INTEGER NOT NULL REFERENCES part_descriptions(id),
  current_list_price  INTEGER,          -- US cents (UI divides by 100)
  repair_cost         INTEGER,          -- read, never shown
  catalog_date        TEXT,             -- shown verbatim
  deleted_at          TEXT
);
CREATE TABLE cycle_life_limit (           -- no deleted_at is ever read
  id                INTEGER PRIMARY KEY,
  engine_part_id    INTEGER NOT NULL REFERENCES engine_parts(id),
  engine_variant_id INTEGER NOT NULL REFERENCES engine_variants(id),
  cycle_limit       INTEGER NOT NULL
);
CREATE TABLE world_regions (
  id         INTEGER PRIMARY KEY,       -- must not be 0 (0 = "All")
  name       TEXT NOT NULL,
  deleted_at TEXT
);
CREATE TABLE operators (
  id              INTEGER PRIMARY KEY,  -- = aeropediaCompanyId sent to the server
  name            TEXT NOT NULL,        -- must be non-empty (OperatorListArrayAdapter charAt(0))
  world_region_id INTEGER REFERENCES world_regions(id),
  wiki_url        TEXT,
  deleted_at      TEXT
);
CREATE TABLE operator_aircrafts (
  id                  INTEGER PRIMARY KEY,
  operator_id         INTEGER NOT NULL REFERENCES operators(id),
  aircraft_variant_id INTEGER NOT NULL REFERENCES aircraft_variants(id),
  operate             INTEGER NOT NULL DEFAULT 0,  -- number of aircraft operated
  deleted_at          TEXT
);

INSERT INTO aircraft_manufacturers(id,name) VALUES (1,'Airbus'),(2,'Boeing');
INSERT INTO aircraft_family(id,name,aircraft_manufacturer_id) VALUES (1,'A320 Family',1),(2,'777 Family',2);
INSERT INTO aircraft_variants(id,name,aircraft_family_id,wiki_url,number_of_engines) VALUES
 (1,'A320-200',1,'https://en.wikipedia.org/wiki/Airbus_A320_family',2),(2,'A321-200',1,NULL,2),
 (3,'777-200ER',2,'https://en.wikipedia.org/wiki/Boeing_777',2),(4,'777-300',2,NULL,2);
INSERT INTO aircraft_classes(id,name) VALUES (1,'Narrowbody'),(2,'Short/Medium Haul'),(3,'Widebody'),(4,'Long Haul');
INSERT INTO aircraft_class_aircraft_variants(aircraft_class_id,aircraft_variant_id) VALUES
 (1,1),(1,2),(2,1),(2,2),(3,3),(3,4),(4,3),(4,4);   -- each family has 2 classes; each class stays inside one family (B.4 #8)
INSERT INTO world_regions(id,name) VALUES (1,'Europe'),(2,'North America');
INSERT INTO operators(id,name,world_region_id,wiki_url) VALUES
 (1,'Air Alpha',1,'https://en.wikipedia.org/wiki/Airline'),(2,'Bravo Airways',1,NULL),
 (3,'Charlie Airlines',2,NULL),(4,'Delta Wings',2,NULL);
INSERT INTO operator_aircrafts(operator_id,aircraft_variant_id,operate) VALUES
 (1,1,10),(1,2,5),(1,4,0),   -- the 0 row shows on Air Alpha's profile but is excluded from searches
 (2,1,4),(2,3,3),(3,2,6),(3,4,2),(4,1,2),(4,3,5),(4,4,4);
INSERT INTO engine_types(id,name,wiki_url) VALUES
 (1,'CFM56','https://en.wikipedia.org/wiki/CFM_International_CFM56'),(2,'V2500','https://en.wikipedia.org/wiki/IAE_V2500'),
 (3,'PW4000',NULL),(4,'Trent 800',NULL);
INSERT INTO engine_models(id,name,engine_type_id) VALUES (1,'CFM56-5B',1),(2,'V2500-A5',2),(3,'PW4000-112',3),(4,'Trent 800',4);
INSERT INTO engine_variants(id,name,engine_model_id) VALUES
 (1,'CFM56-5B3',1),(2,'CFM56-5B4',1),(3,'V2527-A5',2),(4,'V2533-A5',2),
 (5,'PW4090',3),(6,'PW4098',3),(7,'Trent 892',4),(8,'Trent 895',4);
INSERT INTO aircraft_variant_engine_variants(aircraft_variant_id,engine_variant_id) VALUES   -- every engine variant on both variants of its family
 (1,1),(1,2),(1,3),(1,4),(2,1),(2,2),(2,3),(2,4),(3,5),(3,6),(3,7),(3,8),(4,5),(4,6),(4,7),(4,8);
INSERT INTO part_descriptions(id,name) VALUES (1,'Fan Disk'),(2,'HPT Stage 1 Disk');
INSERT INTO part_images(id,path) VALUES (1,'llp_fan_disk'),(2,'llp_hpt_stage_1_disk');   -- drawables: name and name_100x100 (B.6)
INSERT INTO engine_variant_part_descriptions(engine_variant_id,part_description_id,part_image_id,order_number) VALUES
 (1,1,1,1),(1,2,2,2),(2,1,1,1),(2,2,2,2),(3,1,1,1),(3,2,2,2),(4,1,1,1),(4,2,2,2),
 (5,1,1,1),(5,2,2,2),(6,1,1,1),(6,2,2,2),(7,1,1,1),(7,2,2,2),(8,1,1,1),(8,2,2,2);
INSERT INTO engine_parts(id,part_number,part_description_id,current_list_price,repair_cost,catalog_date) VALUES
 (1,'340-101-001',1,52000000,0,'2020-01-01'),(2,'340-101-002',1,53500000,0,'2021-01-01'),
 (3,'1873M45P01',2,38000000,0,'2020-01-01'),(4,'1873M45P02',2,39500000,0,'2021-01-01'),
 (5,'2A5001',1,49000000,0,'2020-01-01'),(6,'2A5002',1,50500000,0,'2021-01-01'),
 (7,'2A4301',2,36000000,0,'2020-01-01'),(8,'2A4302',2,37500000,0,'2021-01-01'),
 (9,'51A101',1,91000000,0,'2020-01-01'),(10,'51A102',1,93000000,0,'2021-01-01'),
 (11,'55H201',2,61000000,0,'2020-01-01'),(12,'55H202',2,62500000,0,'2021-01-01'),
 (13,'FW12345',1,95000000,0,'2020-01-01'),(14,'FW12346',1,97000000,0,'2021-01-01'),
 (15,'FK23456',2,66000000,0,'2020-01-01'),(16,'FK23457',2,67500000,0,'2021-01-01');
INSERT INTO cycle_life_limit(engine_part_id,engine_variant_id,cycle_limit) VALUES   -- each part on both variants of its engine type
 (1,1,20000),(1,2,20000),(2,1,25000),(2,2,25000),(3,1,15000),(3,2,15000),(4,1,17500),(4,2,17500),
 (5,3,20000),(5,4,20000),(6,3,20000),(6,4,20000),(7,3,15000),(7,4,15000),(8,3,15000),(8,4,15000),
 (9,5,15000),(9,6,15000),(10,5,15000),(10,6,15000),(11,5,10000),(11,6,10000),(12,5,10000),(12,6,10000),
 (13,7,15000),(13,8,15000),(14,7,15000),(14,8,15000),(15,7,10000),(15,8,10000),(16,7,10000),(16,8,10000),
 (1,3,20000);   -- part 1 also on V2527-A5, so that the part-filtered engine-type list shows 2 rows
PRAGMA user_version = 1;
