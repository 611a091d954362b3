-- Demo home configuration: the source of src/main/assets/demo-serviceImplementation.sqlite.
-- Phone Demo copies that database from the assets and reads it through the SQL data reader
-- (core/data) with the version 45 statements. Rebuild the asset after any change:
--   rm -f src/main/assets/demo-serviceImplementation.sqlite
--   sqlite3 src/main/assets/demo-serviceImplementation.sqlite < src/main/sql/demo-serviceImplementation.sql
--
-- Model: a room (Rooms) holds zones (ZoneRoomMap -> Zones); each zone names one installed
-- component (Zones.componentID -> ZoneConfigComponents.id) with one logical component and service
-- type. The services of a component (ServiceImplementationServiceResources, "SISR") are listed per
-- room (SISR.zone = room name) and join the zones through the component name. Entities (lights,
-- shades, thermostats...) hang off Zones.id. ServiceInfo, ServiceCapabilities and the zoned
-- services (requests) share the SISR id.

PRAGMA user_version = 0;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Version (version);
INSERT INTO Version(version) VALUES (45);

------------------------------------------------------------------------------------------------
-- Schema (every column the version 45 statements and the data reader use)
------------------------------------------------------------------------------------------------
CREATE TABLE Rooms (id INTEGER PRIMARY KEY, name, enabled, shown, allowsIndependentServices, roomType);
CREATE TABLE RoomGroups (id INTEGER PRIMARY KEY, name);
CREATE TABLE RoomGroupMap (id INTEGER PRIMARY KEY, roomID, groupID);
CREATE TABLE RoomCapabilities (id INTEGER PRIMARY KEY, roomID, hasAV, hasLights, hasShades, hasHVAC,
  hasSecurity, hasCameras, hasFans, hasDimmers, hasVariableShades, hasGarageDoor, hasDoorLock, hasEntry);
CREATE TABLE ZoneConfigComponents (id INTEGER PRIMARY KEY, component, zone, model, manufacturer,
  componentType, componentID, uid, zoneType, deviceType, typeID, internalID, hasActions);
CREATE TABLE Zones (id INTEGER PRIMARY KEY, name, componentID, logicalComponent, serviceID);
CREATE TABLE ZoneRoomMap (id INTEGER PRIMARY KEY, roomID, zoneID);
CREATE TABLE ServiceImplementationServiceResources (id INTEGER PRIMARY KEY, connectorID, pathOrder,
  resourceType, service, avType, discreteVolume, serviceNameAlias, alias, avioType, zone, component,
  logicalComponent, serviceVariantID, serviceType);
CREATE TABLE ServiceInfo (id INTEGER PRIMARY KEY, serviceID, serviceOrder, brand, show, hasZones);
CREATE TABLE ServiceCapabilities (id INTEGER PRIMARY KEY, capabilities, serviceID);
CREATE TABLE ServiceImplementationZonedService (id INTEGER PRIMARY KEY, zone, component,
  logicalComponent, serviceVariantID, serviceType, service);
CREATE TABLE ServiceImplementationRequests (id INTEGER PRIMARY KEY, request);
CREATE TABLE ServiceImplementationRequestMap (id INTEGER PRIMARY KEY, ServiceImplementationRequests_id,
  ServiceImplementationZonedService_id, isInterService);
CREATE TABLE ServiceImplementationRequestMapEnabled (id INTEGER PRIMARY KEY, requestMapID, enabled);
CREATE TABLE ComponentActions (id INTEGER PRIMARY KEY, action, type);
CREATE TABLE ComponentActionsMap (id INTEGER PRIMARY KEY, actionID, resource, zoneComponentID, type);
CREATE TABLE LightEntities (id INTEGER PRIMARY KEY, zoneID, isSceneable, trueImageSupport, entitySubType,
  technology, isSavantLoad, naturalLightCapable, name, addresses, entityType, pressCommand, holdCommand,
  releaseCommand, togglePressCommand, toggleHoldCommand, toggleReleaseCommand, dimmerCommand, fadeTime,
  delayTime, stateName);
CREATE TABLE FanEntities (id INTEGER PRIMARY KEY, zoneID, isSceneable, name, addresses, entityType,
  pressCommand, holdCommand, releaseCommand, togglePressCommand, toggleHoldCommand, toggleReleaseCommand,
  dimmerCommand, fadeTime, delayTime, stateName);
CREATE TABLE ShadeEntities (id INTEGER PRIMARY KEY, zoneID, isSceneable, presetNumber, name, addresses,
  entityType, pressCommand, holdCommand, releaseCommand, togglePressCommand, toggleHoldCommand,
  toggleReleaseCommand, fadeTime, delayTime, stateName, sceneNumber);
CREATE TABLE HVACEntities (id INTEGER PRIMARY KEY, name, addresses, temperatureSetPoints,
  humiditySetPoints, heat, cool, humidify, dehumidify, history, auto, stateName, tempMinRange,
  tempMaxRange, tempBuffer, isCelsius, hasExternalTempSensor, homeAway, authentication, zoneID);
CREATE TABLE PoolAndSpaEntities (id INTEGER PRIMARY KEY, zoneID, entityType, name, auxiliaryNumber);
CREATE TABLE SecuritySystemEntities (id INTEGER PRIMARY KEY, zoneID, name, entityType, partitionNumber,
  zoneNumber, hasBypass, statusState, bypassToggleState, bypassTextState);
CREATE TABLE CameraEntities (id INTEGER PRIMARY KEY, entityType, authentication, partner, username,
  password, cpassword, port, hostname, previewPath, fullscreenPath, highMulticastURL, lowMulticastURL,
  highSourceURL, lowSourceURL, highMulticastFormat, lowMulticastFormat, name, previewURL, previewFormat,
  previewFramerate, fullscreenURL, fullscreenFormat, fullscreenFramerate, zoneID, componentName,
  logicalComponent);
CREATE TABLE DoorLockEntities (id INTEGER PRIMARY KEY, zoneID, name, addresses, entityType, lockCommand,
  unlockCommand, lockState, camera, errorState, supportsStatus, supportsErrors, authentication);
CREATE TABLE GarageEntities (id INTEGER PRIMARY KEY, zoneID, name, addresses, entityType, openCommand,
  stopCommand, closeCommand, toggleCommand, openState, errorState, supportsErrors, supportsStatus,
  supportsStop, camera);
CREATE TABLE EntryEntities (id INTEGER PRIMARY KEY, componentName, logicalComponent, name, entityType,
  serialNumber, motionEvent, noiseEvent, tamperEvent, buttonConfiguration, IP, audioInterrupt, partner,
  chime, authentication);
CREATE TABLE RemoteControlEntities (id INTEGER PRIMARY KEY, uid, componentName, buttonConfiguration);

------------------------------------------------------------------------------------------------
-- Rooms
------------------------------------------------------------------------------------------------
INSERT INTO Rooms(id, name, enabled, shown, allowsIndependentServices, roomType) VALUES
  (1, 'Living Room',    1, 1, 1, 'Living Room'),
  (2, 'Kitchen',        1, 1, 1, 'Kitchen'),
  (3, 'Master Bedroom', 1, 1, 1, 'Bedroom'),
  (4, 'Front Entry',    1, 1, 0, 'Entry'),
  (5, 'Garage',         1, 1, 0, 'Garage'),
  (6, 'Backyard',       1, 1, 1, 'Outdoor');

INSERT INTO RoomGroups(id, name) VALUES (1, 'Main Floor'), (2, 'Second Floor'), (3, 'Outside');
INSERT INTO RoomGroupMap(roomID, groupID) VALUES (1, 1), (2, 1), (4, 1), (3, 2), (5, 3), (6, 3);

--                         room  AV Lts Shd HVAC Sec Cam Fan Dim VarShd Garage Lock Entry
INSERT INTO RoomCapabilities(roomID, hasAV, hasLights, hasShades, hasHVAC, hasSecurity, hasCameras,
  hasFans, hasDimmers, hasVariableShades, hasGarageDoor, hasDoorLock, hasEntry) VALUES
  (1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0),
  (2, 1, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0),
  (3, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0),
  (4, 0, 1, 0, 1, 1, 1, 0, 1, 0, 0, 1, 1),
  (5, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0),
  (6, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0);

------------------------------------------------------------------------------------------------
-- Installed components. componentType: 1 emergent, 2 IR (UEI), 3 controller, 5 lighting, 0 other.
------------------------------------------------------------------------------------------------
INSERT INTO ZoneConfigComponents(id, component, zone, model, manufacturer, componentType, componentID,
  uid, zoneType, deviceType, typeID, internalID, hasActions) VALUES
  ( 1, 'Cable Box',              'Living Room',    'DCX3400',   'Generic',  2, 'edm-01', '',             0, 'CableBox',      'ir-cable',   '1', 0),
  ( 2, 'Satellite Receiver',     'Living Room',    'HR54',      'Generic',  2, 'edm-02', '',             0, 'SatelliteBox',  'ir-sat',     '2', 0),
  ( 3, 'Bluray Player',          'Living Room',    'BDP-S6700', 'Generic',  2, 'edm-03', '',             0, 'BluRayPlayer',  'ir-bluray',  '3', 0),
  ( 4, 'Apple TV',               'Living Room',    'A1842',     'Apple',    1, 'edm-04', 'atv-0001',     0, 'MediaPlayer',   'ip-atv',     '4', 1),
  ( 5, 'Music Server',           'Living Room',    'SMS-200',   'Demo',     3, 'edm-05', 'host-0001',    0, 'MusicServer',   'ctl-music',  '5', 0),
  ( 6, 'DVD Player',             'Master Bedroom', 'DVP-SR210', 'Generic',  2, 'edm-06', '',             0, 'DVDPlayer',     'ir-dvd',     '6', 0),
  ( 7, 'Media Server',           'Master Bedroom', 'MS-1',      'Demo',     3, 'edm-07', 'host-0002',    0, 'MediaServer',   'ctl-media',  '7', 0),
  ( 8, 'Tuner',                  'Kitchen',        'TX-8020',   'Generic',  2, 'edm-08', '',             0, 'Tuner',         'ir-tuner',   '8', 0),
  ( 9, 'Satellite Radio',        'Kitchen',        'SXV300',    'Generic',  2, 'edm-09', '',             0, 'SatRadio',      'ir-satrad',  '9', 0),
  (10, 'CD Player',              'Kitchen',        'CD-5005',   'Generic',  2, 'edm-10', '',             0, 'CDPlayer',      'ir-cd',      '10', 0),
  (11, 'Sonos',                  'Kitchen',        'Play:5',    'Sonos',    1, 'edm-11', 'sonos-0001',   0, 'Speaker',       'ip-sonos',   '11', 0),
  (12, 'Living Room Lighting',   'Living Room',    'LC-1',      'Demo',     5, 'edm-12', 'light-0001',   0, 'LightingController', 'lc', '12', 0),
  (13, 'Kitchen Lighting',       'Kitchen',        'LC-1',      'Demo',     5, 'edm-13', 'light-0002',   0, 'LightingController', 'lc', '13', 0),
  (14, 'Bedroom Lighting',       'Master Bedroom', 'LC-1',      'Demo',     5, 'edm-14', 'light-0003',   0, 'LightingController', 'lc', '14', 0),
  (15, 'Entry Lighting',         'Front Entry',    'LC-1',      'Demo',     5, 'edm-15', 'light-0004',   0, 'LightingController', 'lc', '15', 0),
  (16, 'Garage Lighting',        'Garage',         'LC-1',      'Demo',     5, 'edm-16', 'light-0005',   0, 'LightingController', 'lc', '16', 0),
  (17, 'Landscape Lighting',     'Backyard',       'LC-1',      'Demo',     5, 'edm-17', 'light-0006',   0, 'LightingController', 'lc', '17', 0),
  (18, 'Living Room Shades',     'Living Room',    'SH-1',      'Demo',     0, 'edm-18', '',             0, 'ShadeController', 'shade',  '18', 0),
  (19, 'Bedroom Shades',         'Master Bedroom', 'SH-1',      'Demo',     0, 'edm-19', '',             0, 'ShadeController', 'shade',  '19', 0),
  (20, 'Bedroom Fan',            'Master Bedroom', 'FC-1',      'Demo',     0, 'edm-20', '',             0, 'FanController', 'fan',      '20', 0),
  (21, 'HVAC Controller',        'Living Room',    'TS-2',      'Demo',     0, 'edm-21', '',             0, 'Thermostat',    'hvac',       '21', 0),
  (22, 'Pool Controller',        'Backyard',       'PS-8',      'Demo',     0, 'edm-22', '',             0, 'PoolController', 'pool',     '22', 0),
  (23, 'Fountain',               'Backyard',       'RL-1',      'Demo',     3, 'edm-23', 'relay-0001',   0, 'Relay',         'relay',      '23', 0),
  (24, 'Front Gate',             'Front Entry',    'RL-1',      'Demo',     3, 'edm-24', 'relay-0002',   0, 'Relay',         'trigger',    '24', 0),
  (25, 'Fireplace',              'Living Room',    'GD-1',      'Demo',     0, 'edm-25', '',             0, 'Generic',       'generic',    '25', 0),
  (26, 'Security Panel',         'Front Entry',    'SP-100',    'Demo',     0, 'edm-26', '',             0, 'SecurityPanel', 'security',   '26', 0),
  (27, 'Front Door Camera',      'Front Entry',    'CAM-1',     'Demo',     0, 'edm-27', '',             0, 'Camera',        'camera',     '27', 0),
  (28, 'Garage Camera',          'Garage',         'CAM-1',     'Demo',     0, 'edm-28', '',             0, 'Camera',        'camera',     '28', 0),
  (29, 'Backyard Camera',        'Backyard',       'CAM-1',     'Demo',     0, 'edm-29', '',             0, 'Camera',        'camera',     '29', 0),
  (30, 'Front Door Lock',        'Front Entry',    'DL-1',     'Demo',      0, 'edm-30', '',             0, 'DoorLock',      'lock',       '30', 0),
  (31, 'Garage Door Opener',     'Garage',         'GD-2',      'Demo',     0, 'edm-31', '',             0, 'GarageDoor',    'garage',     '31', 0),
  (32, 'Door Station',           'Front Entry',    'DS-1',      'Demo',     3, 'edm-32', 'entry-0001',   0, 'DoorStation',   'entry',      '32', 0);

-- One action of the Apple TV (a component with hasActions = 1).
INSERT INTO ComponentActions(id, action, type) VALUES (1, 'Restart', 1);
-- zoneComponentID is compared with the component id bound as text.
INSERT INTO ComponentActionsMap(actionID, resource, zoneComponentID, type) VALUES (1, 'Media_server', '4', 'MediaPlayer');

------------------------------------------------------------------------------------------------
-- Services: one row per room the service plays in (zone = room name). avioType and avType must be
-- strings; connectorID must not be NULL; pathOrder 0 is the row the service lists read.
------------------------------------------------------------------------------------------------
CREATE TEMP TABLE svc (room, component, logical, type, alias, av, resource, volume);
INSERT INTO svc VALUES
  -- Living Room
  ('Living Room',    'Cable Box',            'TV_tuner',              'SVC_AV_TV',                     'Cable TV',        'Video', 'AV_TUNER_SOURCE',   1),
  ('Living Room',    'Satellite Receiver',   'Satellite_tv_tuner',    'SVC_AV_SATELLITETV',            'Satellite TV',    'Video', 'AV_TUNER_SOURCE',   1),
  ('Living Room',    'Bluray Player',        'EnhancedDVD_player',    'SVC_AV_ENHANCEDDVD',            'Blu-ray',         'Video', 'AV_DISC_SOURCE',    1),
  ('Living Room',    'Apple TV',             'Media_server',          'SVC_AV_APPLEREMOTEMEDIASERVER', 'Apple TV',        'Video', 'AV_MEDIA_SOURCE',   1),
  ('Living Room',    'Music Server',         'Music_player',          'SVC_AV_SAVANTMUSIC',            'Music',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Living Room',    'Living Room Lighting', 'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Living Room',    'Living Room Shades',   'Shade_controller',      'SVC_ENV_SHADE',                 'Shades',          '',      'ENV_SHADES',        0),
  ('Living Room',    'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',                  'Climate',         '',      'ENV_HVAC',          0),
  ('Living Room',    'Fireplace',            'Generic_device',        'SVC_GEN_GENERIC',               'Fireplace',       '',      'GEN_GENERIC',       0),
  ('Living Room',    'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM',        'Security',        '',      'ENV_SECURITY',      0),
  -- Kitchen
  ('Kitchen',        'Tuner',                'AM_FM_tuner',           'SVC_AV_AMRADIO',                'AM Radio',        'Audio', 'AV_TUNER_SOURCE',   1),
  ('Kitchen',        'Tuner',                'AM_FM_tuner',           'SVC_AV_FMRADIO',                'FM Radio',        'Audio', 'AV_TUNER_SOURCE',   1),
  ('Kitchen',        'Satellite Radio',      'Satellite_radio_tuner', 'SVC_AV_SATELLITERADIO',         'Satellite Radio', 'Audio', 'AV_TUNER_SOURCE',   1),
  ('Kitchen',        'CD Player',            'CD_player',             'SVC_AV_CD',                     'CD',              'Audio', 'AV_DISC_SOURCE',    1),
  ('Kitchen',        'Sonos',                'Kitchen_Sonos',         'SVC_AV_SONOS',                  'Sonos',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Kitchen',        'Music Server',         'Music_player',          'SVC_AV_SAVANTMUSIC',            'Music',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Kitchen',        'Kitchen Lighting',     'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Kitchen',        'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',                  'Climate',         '',      'ENV_HVAC',          0),
  -- Master Bedroom
  ('Master Bedroom', 'Satellite Receiver',   'Satellite_tv_tuner',    'SVC_AV_SATELLITETV',            'Satellite TV',    'Video', 'AV_TUNER_SOURCE',   1),
  ('Master Bedroom', 'DVD Player',           'DVD_player',            'SVC_AV_DVD',                    'DVD',             'Video', 'AV_DISC_SOURCE',    1),
  ('Master Bedroom', 'Media Server',         'Media_server',          'SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO', 'Media Server', 'Audio', 'AV_MEDIA_SOURCE', 1),
  ('Master Bedroom', 'Music Server',         'Music_player',          'SVC_AV_SAVANTMUSIC',            'Music',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Master Bedroom', 'Bedroom Lighting',     'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Master Bedroom', 'Bedroom Shades',       'Shade_controller',      'SVC_ENV_SHADE',                 'Shades',          '',      'ENV_SHADES',        0),
  ('Master Bedroom', 'Bedroom Fan',          'Fan_controller',        'SVC_ENV_FAN',                   'Fans',            '',      'ENV_FANS',          0),
  ('Master Bedroom', 'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',                  'Climate',         '',      'ENV_HVAC',          0),
  -- Front Entry
  ('Front Entry',    'Entry Lighting',       'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Front Entry',    'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',                  'Climate',         '',      'ENV_HVAC',          0),
  ('Front Entry',    'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM',        'Security',        '',      'ENV_SECURITY',      0),
  ('Front Entry',    'Front Door Camera',    'Camera',                'SVC_ENV_SECURITYCAMERA',        'Front Door',      '',      'ENV_CAMERA',        0),
  ('Front Entry',    'Front Door Lock',      'DoorLock',              'SVC_ENV_DOORLOCK',              'Front Door Lock', '',      'ENV_DOORLOCK',      0),
  ('Front Entry',    'Door Station',         'Entry',                 'SVC_ENV_ENTRY',                 'Front Door',      '',      'ENV_ENTRY',         0),
  ('Front Entry',    'Front Gate',           'Relay',                 'SVC_ENV_GENERALTRIGGERCONTROLLEDDEVICE', 'Front Gate', '', 'ENV_RELAY',        0),
  -- Garage
  ('Garage',         'Garage Lighting',      'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Garage',         'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM',        'Security',        '',      'ENV_SECURITY',      0),
  ('Garage',         'Garage Camera',        'Camera',                'SVC_ENV_SECURITYCAMERA',        'Garage',          '',      'ENV_CAMERA',        0),
  ('Garage',         'Garage Door Opener',   'GarageDoor',            'SVC_ENV_GARAGE',                'Garage Door',     '',      'ENV_GARAGE',        0),
  -- Backyard
  ('Backyard',       'Tuner',                'AM_FM_tuner',           'SVC_AV_AMRADIO',                'AM Radio',        'Audio', 'AV_TUNER_SOURCE',   1),
  ('Backyard',       'Tuner',                'AM_FM_tuner',           'SVC_AV_FMRADIO',                'FM Radio',        'Audio', 'AV_TUNER_SOURCE',   1),
  ('Backyard',       'Sonos',                'Backyard_Sonos',        'SVC_AV_SONOS',                  'Sonos',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Backyard',       'Music Server',         'Music_player',          'SVC_AV_SAVANTMUSIC',            'Music',           'Audio', 'AV_MEDIA_SOURCE',   1),
  ('Backyard',       'Landscape Lighting',   'Lighting_controller',   'SVC_ENV_LIGHTING',              'Lighting',        '',      'ENV_LIGHTING',      0),
  ('Backyard',       'Pool Controller',      'PoolAndSpa_controller', 'SVC_ENV_POOLANDSPA',            'Pool and Spa',    '',      'ENV_POOLANDSPA',    0),
  ('Backyard',       'Backyard Camera',      'Camera',                'SVC_ENV_SECURITYCAMERA',        'Backyard',        '',      'ENV_CAMERA',        0),
  ('Backyard',       'Fountain',             'Relay',                 'SVC_ENV_GENERALRELAYCONTROLLEDDEVICE', 'Fountain', '',      'ENV_RELAY',         0);

-- service = "zone-component-logicalComponent-variant-serviceType" (Service.getServiceString).
INSERT INTO ServiceImplementationServiceResources(connectorID, pathOrder, resourceType, service, avType,
  discreteVolume, serviceNameAlias, alias, avioType, zone, component, logicalComponent, serviceVariantID,
  serviceType)
SELECT '1', 0, resource, room || '-' || component || '-' || logical || '-1-' || type, av, volume, alias,
  alias, 'Output', room, component, logical, '1', type
FROM svc ORDER BY rowid;

-- List order = insertion order; every service shown; no brand (icons and names come from services.json).
INSERT INTO ServiceInfo(serviceID, serviceOrder, brand, show, hasZones)
SELECT id, id, '', 1,
  CASE WHEN serviceType IN ('SVC_ENV_HVAC', 'SVC_ENV_SECURITYSYSTEM', 'SVC_ENV_SECURITYCAMERA') THEN 1 ELSE 0 END
FROM ServiceImplementationServiceResources;

INSERT INTO ServiceCapabilities(serviceID, capabilities)
SELECT id, 'siri' FROM ServiceImplementationServiceResources WHERE serviceType = 'SVC_AV_APPLEREMOTEMEDIASERVER';
INSERT INTO ServiceCapabilities(serviceID, capabilities)
SELECT id, 'lock,unlock,status' FROM ServiceImplementationServiceResources WHERE serviceType = 'SVC_ENV_DOORLOCK';
INSERT INTO ServiceCapabilities(serviceID, capabilities)
SELECT id, 'talk,doorRelease' FROM ServiceImplementationServiceResources WHERE serviceType = 'SVC_ENV_ENTRY';

-- The request rows hang off the zoned services, which share the SISR ids.
INSERT INTO ServiceImplementationZonedService(id, zone, component, logicalComponent, serviceVariantID,
  serviceType, service)
SELECT id, zone, component, logicalComponent, serviceVariantID, serviceType, service
FROM ServiceImplementationServiceResources;

------------------------------------------------------------------------------------------------
-- Zones: where entities and zone lookups hang. Room zones are named after their room; the two
-- thermostat zones are named by floor (as the climate schedules list them).
------------------------------------------------------------------------------------------------
CREATE TEMP TABLE zn (id, name, component, logical, type, rooms);
INSERT INTO zn VALUES
  ( 1, 'Living Room',    'Living Room Lighting', 'Lighting_controller',   'SVC_ENV_LIGHTING',       'Living Room'),
  ( 2, 'Kitchen',        'Kitchen Lighting',     'Lighting_controller',   'SVC_ENV_LIGHTING',       'Kitchen'),
  ( 3, 'Master Bedroom', 'Bedroom Lighting',     'Lighting_controller',   'SVC_ENV_LIGHTING',       'Master Bedroom'),
  ( 4, 'Front Entry',    'Entry Lighting',       'Lighting_controller',   'SVC_ENV_LIGHTING',       'Front Entry'),
  ( 5, 'Garage',         'Garage Lighting',      'Lighting_controller',   'SVC_ENV_LIGHTING',       'Garage'),
  ( 6, 'Backyard',       'Landscape Lighting',   'Lighting_controller',   'SVC_ENV_LIGHTING',       'Backyard'),
  ( 7, 'Living Room',    'Living Room Shades',   'Shade_controller',      'SVC_ENV_SHADE',          'Living Room'),
  ( 8, 'Master Bedroom', 'Bedroom Shades',       'Shade_controller',      'SVC_ENV_SHADE',          'Master Bedroom'),
  ( 9, 'Master Bedroom', 'Bedroom Fan',          'Fan_controller',        'SVC_ENV_FAN',            'Master Bedroom'),
  (10, 'Main Floor',     'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',           'Living Room,Kitchen,Front Entry'),
  (11, 'Second Floor',   'HVAC Controller',      'HVAC_controller',       'SVC_ENV_HVAC',           'Master Bedroom'),
  (12, 'Backyard',       'Pool Controller',      'PoolAndSpa_controller', 'SVC_ENV_POOLANDSPA',     'Backyard'),
  (13, 'Front Entry',    'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM', 'Front Entry'),
  (14, 'Living Room',    'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM', 'Living Room'),
  (15, 'Garage',         'Security Panel',       'Security_system',       'SVC_ENV_SECURITYSYSTEM', 'Garage'),
  (16, 'Front Entry',    'Front Door Camera',    'Camera',                'SVC_ENV_SECURITYCAMERA', 'Front Entry'),
  (17, 'Garage',         'Garage Camera',        'Camera',                'SVC_ENV_SECURITYCAMERA', 'Garage'),
  (18, 'Backyard',       'Backyard Camera',      'Camera',                'SVC_ENV_SECURITYCAMERA', 'Backyard'),
  (19, 'Front Entry',    'Front Door Lock',      'DoorLock',              'SVC_ENV_DOORLOCK',       'Front Entry'),
  (20, 'Garage',         'Garage Door Opener',   'GarageDoor',            'SVC_ENV_GARAGE',         'Garage'),
  (21, 'Front Entry',    'Door Station',         'Entry',                 'SVC_ENV_ENTRY',          'Front Entry');

INSERT INTO Zones(id, name, componentID, logicalComponent, serviceID)
SELECT zn.id, zn.name, c.id, zn.logical, zn.type
FROM zn JOIN ZoneConfigComponents c ON c.component = zn.component ORDER BY zn.id;

INSERT INTO ZoneRoomMap(roomID, zoneID)
SELECT r.id, zn.id FROM zn JOIN Rooms r ON instr(',' || zn.rooms || ',', ',' || r.name || ',') > 0
ORDER BY zn.id, r.id;

------------------------------------------------------------------------------------------------
-- Entities
------------------------------------------------------------------------------------------------
-- Lights. addresses are comma separated numbers; stateName is the full state the load reports:
-- dimmers report a level 0-100, switches 0/1, DMX colour and tunable-white loads
-- "r,g,b,w,level,lastLevel", 0-10V loads "kelvin,level,lastLevel". entityType: Dimmer, Switch,
-- Scene, Button, DMX (entitySubType RGBW = colour, CW/WW = tunable white), 010V.
INSERT INTO LightEntities(id, zoneID, isSceneable, trueImageSupport, entitySubType, technology,
  isSavantLoad, naturalLightCapable, name, addresses, entityType, pressCommand, holdCommand,
  releaseCommand, togglePressCommand, toggleHoldCommand, toggleReleaseCommand, dimmerCommand, fadeTime,
  delayTime, stateName) VALUES
  ( 1, 1, 1, 0, 'Single', 'Classic White', 0, 0, 'Ceiling Cans',   '1,1',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Living Room Lighting.Lighting_controller.DimmerLevel_1_1'),
  ( 2, 1, 1, 0, 'Single', 'Classic White', 0, 0, 'Table Lamps',    '1,2',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Living Room Lighting.Lighting_controller.DimmerLevel_1_2'),
  ( 3, 1, 1, 0, 'Single', 'Classic White', 0, 0, 'Accent Lights',  '1,3',   'Switch', 'SwitchOn', NULL, 'SwitchOn', 'SwitchOff', NULL, 'SwitchOff', NULL, NULL, NULL, 'Living Room Lighting.Lighting_controller.SwitchState_1_3'),
  ( 4, 1, 0, 0, NULL,     NULL,            0, 0, 'Welcome',        '1,9,1', 'Scene',  'ButtonPressAndRelease', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Living Room Lighting.Lighting_controller.IsLEDOn_1_9_1'),
  ( 5, 1, 0, 0, NULL,     NULL,            0, 0, 'Movie Time',     '1,9,2', 'Scene',  'ButtonPressAndRelease', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Living Room Lighting.Lighting_controller.IsLEDOn_1_9_2'),
  ( 6, 2, 1, 0, 'Single', 'Classic White', 0, 0, 'Pendants',       '2,1',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Kitchen Lighting.Lighting_controller.DimmerLevel_2_1'),
  ( 7, 2, 1, 0, 'Single', 'Classic White', 0, 0, 'Under Cabinet',  '2,2',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Kitchen Lighting.Lighting_controller.DimmerLevel_2_2'),
  ( 8, 3, 1, 1, 'RGBW',   'Infinite Color', 1, 1, 'Bedside Color', '3,1',   'DMX',    NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '1', '0', 'Bedroom Lighting.Lighting_controller.ColorLevel_3_1'),
  ( 9, 3, 1, 1, 'CW',     'Tunable White', 1, 1, 'Reading Light',  '3,2',   'DMX',    NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '1', '0', 'Bedroom Lighting.Lighting_controller.ColorLevel_3_2'),
  (10, 3, 1, 0, 'Dual',   'Warm Glow',     1, 1, 'Cove Lights',    '3,3',   '010V',   NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '1', '0', 'Bedroom Lighting.Lighting_controller.WhiteLevel_3_3'),
  (11, 3, 1, 0, 'Single', 'Classic White', 0, 0, 'Ceiling',        '3,4',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Bedroom Lighting.Lighting_controller.DimmerLevel_3_4'),
  (12, 4, 1, 0, 'Single', 'Classic White', 0, 0, 'Foyer',          '4,1',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Entry Lighting.Lighting_controller.DimmerLevel_4_1'),
  (13, 4, 1, 0, 'Single', 'Classic White', 0, 0, 'Porch',          '4,2',   'Switch', 'SwitchOn', NULL, 'SwitchOn', 'SwitchOff', NULL, 'SwitchOff', NULL, NULL, NULL, 'Entry Lighting.Lighting_controller.SwitchState_4_2'),
  (14, 5, 1, 0, 'Single', 'Classic White', 0, 0, 'Garage Lights',  '5,1',   'Switch', 'SwitchOn', NULL, 'SwitchOn', 'SwitchOff', NULL, 'SwitchOff', NULL, NULL, NULL, 'Garage Lighting.Lighting_controller.SwitchState_5_1'),
  (15, 6, 1, 0, 'Single', 'Classic White', 0, 0, 'Path Lights',    '6,1',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Landscape Lighting.Lighting_controller.DimmerLevel_6_1'),
  (16, 6, 1, 0, 'Single', 'Classic White', 0, 0, 'Tree Uplights',  '6,2',   'Dimmer', NULL, NULL, NULL, NULL, NULL, NULL, 'DimmerSet', '0.5', '0', 'Landscape Lighting.Lighting_controller.DimmerLevel_6_2');

-- Shades: "Variable" shades take ShadeSet with a level (pressCommand doubles as the set command),
-- "Shade" entries are plain open/close/stop.
INSERT INTO ShadeEntities(id, zoneID, isSceneable, presetNumber, name, addresses, entityType, pressCommand,
  holdCommand, releaseCommand, togglePressCommand, toggleHoldCommand, toggleReleaseCommand, fadeTime,
  delayTime, stateName, sceneNumber) VALUES
  (1, 7, 1, NULL, 'Window Shades', '1,1', 'Variable', 'ShadeSet', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Living Room Shades.Shade_controller.ShadeLevel_1_1', NULL),
  (2, 7, 1, NULL, 'Patio Door',    '1,2', 'Shade',    'ShadeUp',  NULL, 'ShadeDown', NULL, NULL, NULL, NULL, NULL, 'Living Room Shades.Shade_controller.ShadeLevel_1_2', NULL),
  (3, 8, 1, NULL, 'Blackout',      '2,1', 'Variable', 'ShadeSet', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Bedroom Shades.Shade_controller.ShadeLevel_2_1', NULL),
  (4, 8, 1, NULL, 'Sheers',        '2,2', 'Variable', 'ShadeSet', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Bedroom Shades.Shade_controller.ShadeLevel_2_2', NULL);

-- Fans: speed 0 (off) .. 3.
INSERT INTO FanEntities(id, zoneID, isSceneable, name, addresses, entityType, pressCommand, holdCommand,
  releaseCommand, togglePressCommand, toggleHoldCommand, toggleReleaseCommand, dimmerCommand, fadeTime,
  delayTime, stateName) VALUES
  (1, 9, 1, 'Ceiling Fan', '1,1', 'Fan', 'FanSet', NULL, 'FanSet', 'FanOff', NULL, 'FanOff', NULL, NULL, NULL, 'Bedroom Fan.Fan_controller.FanSpeed_1_1');

-- Thermostats (address = ThermostatAddress). stateName stays NULL so the scoped
-- "HVAC Controller.HVAC_controller.ThermostatCurrentTemperature_<address>" state is used.
INSERT INTO HVACEntities(id, name, addresses, temperatureSetPoints, humiditySetPoints, heat, cool, humidify,
  dehumidify, history, auto, stateName, tempMinRange, tempMaxRange, tempBuffer, isCelsius,
  hasExternalTempSensor, homeAway, authentication, zoneID) VALUES
  (1, 'Main Floor',   '1', 2, 1, 1, 1, 1, 1, 1, 1, NULL, 50, 90, 3, 0, 0, 1, NULL, 10),
  (2, 'Second Floor', '2', 2, 0, 1, 1, 0, 0, 1, 1, NULL, 50, 90, 3, 0, 0, 0, NULL, 11);

-- Pool and spa auxiliaries (entityType: Auxiliary, OneTouch, Dimmer, or a colour light type).
INSERT INTO PoolAndSpaEntities(id, zoneID, entityType, name, auxiliaryNumber) VALUES
  (1, 12, 'Auxiliary',            'Pool Light',  1),
  (2, 12, 'Auxiliary',            'Spa Jets',    2),
  (3, 12, 'Auxiliary',            'Waterfall',   3),
  (4, 12, 'Pentair IntelliBrite', 'Spa Light',   4);

-- Security: one partition and its sensors ("Zone" rows), spread over the rooms with security.
INSERT INTO SecuritySystemEntities(id, zoneID, name, entityType, partitionNumber, zoneNumber, hasBypass,
  statusState, bypassToggleState, bypassTextState) VALUES
  (1, 13, 'House',            'Partition', '1', NULL, 0, NULL, NULL, NULL),
  (2, 13, 'Front Door',       'Zone',      '1', '1',  1, NULL, NULL, NULL),
  (3, 14, 'Living Room Window', 'Zone',    '1', '2',  1, NULL, NULL, NULL),
  (4, 14, 'Living Room Motion', 'Zone',    '1', '3',  1, NULL, NULL, NULL),
  (5, 15, 'Garage Entry Door',  'Zone',    '1', '4',  1, NULL, NULL, NULL);

-- Cameras (MJPEG previews). The door station camera (zone 21) carries the entry video.
INSERT INTO CameraEntities(id, entityType, authentication, partner, username, password, cpassword, port,
  hostname, previewPath, fullscreenPath, highMulticastURL, lowMulticastURL, highSourceURL, lowSourceURL,
  highMulticastFormat, lowMulticastFormat, name, previewURL, previewFormat, previewFramerate, fullscreenURL,
  fullscreenFormat, fullscreenFramerate, zoneID, componentName, logicalComponent) VALUES
  (1, 'Fixed', NULL, NULL, 'demo', 'demo', 'demo', '8080', '127.0.0.1', '/front/preview.jpg', '/front/video.mjpg', NULL, NULL, NULL, NULL, 'none', 'none', 'Front Door',  NULL, 'jpg', 1.0, NULL, 'mjpeg', 10.0, 16, 'Front Door Camera', 'Camera'),
  (2, 'PTZ',   NULL, NULL, 'demo', 'demo', 'demo', '8080', '127.0.0.1', '/garage/preview.jpg', '/garage/video.mjpg', NULL, NULL, NULL, NULL, 'none', 'none', 'Garage',   NULL, 'jpg', 1.0, NULL, 'mjpeg', 10.0, 17, 'Garage Camera', 'Camera'),
  (3, 'Fixed', NULL, NULL, 'demo', 'demo', 'demo', '8080', '127.0.0.1', '/yard/preview.jpg', '/yard/video.mjpg', NULL, NULL, NULL, NULL, 'none', 'none', 'Backyard',   NULL, 'jpg', 1.0, NULL, 'mjpeg', 10.0, 18, 'Backyard Camera', 'Camera'),
  (4, 'Fixed', NULL, NULL, 'demo', 'demo', 'demo', '8080', '127.0.0.1', '/entry/preview.jpg', '/entry/video.mjpg', NULL, NULL, NULL, NULL, 'none', 'none', 'Door Station', NULL, 'jpg', 1.0, NULL, 'mjpeg', 10.0, 21, 'Door Station', 'Entry');

-- Door lock and garage door: lockState/openState are full state names ("Locked"/"Unlocked",
-- "Open"/"Closed"); camera = "<camera component>-<camera logical component>".
INSERT INTO DoorLockEntities(id, zoneID, name, addresses, entityType, lockCommand, unlockCommand, lockState,
  camera, errorState, supportsStatus, supportsErrors, authentication) VALUES
  (1, 19, 'Front Door', '1', 'DoorLock', 'LockDoorLock', 'UnlockDoorLock',
   'Front Door Lock.DoorLock.DoorLockStatus_1', 'Front Door Camera-Camera',
   'Front Door Lock.DoorLock.DoorLockError_1', 1, 1, NULL);

INSERT INTO GarageEntities(id, zoneID, name, addresses, entityType, openCommand, stopCommand, closeCommand,
  toggleCommand, openState, errorState, supportsErrors, supportsStatus, supportsStop, camera) VALUES
  (1, 20, 'Garage Door', '1', 'Discrete', 'OpenGarageDoor', 'StopGarageDoor', 'CloseGarageDoor',
   'ToggleGarageDoor', 'Garage Door Opener.GarageDoor.GarageDoorStatus_1',
   'Garage Door Opener.GarageDoor.GarageDoorError_1', 1, 1, 1, 'Garage Camera-Camera');

-- Door entry station (joined to its camera row by component and logical component). The button
-- configuration is a custom screen: one door-release button.
INSERT INTO EntryEntities(id, componentName, logicalComponent, name, entityType, serialNumber, motionEvent,
  noiseEvent, tamperEvent, buttonConfiguration, IP, audioInterrupt, partner, chime, authentication) VALUES
  (1, 'Door Station', 'Entry', 'Front Door', 'Entry', 'DS-0001', 1, 1, 1,
   '{"id":"entry-buttons","name":"Front Door","version":1,"layout":{"type":1,"properties":{"columnsPerRow":[1]}},"elementGroups":[{"layout":2,"elements":{"button":{"type":1,"properties":{"title":"Open Door","pressRequest":{"serviceId":"SVC_ENV_ENTRY","zone":"Front Entry","component":"Door Station","logicalComponent":"Entry","variantId":"1","request":"OpenDoor"}}}}}]}',
   '127.0.0.1', 0, NULL, 'chime1', NULL);

-- A remote layout for the cable box (the same format as a custom screen); getRemote looks it up
-- by component name, so uid is the component name.
INSERT INTO RemoteControlEntities(id, uid, componentName, buttonConfiguration) VALUES
  (1, 'Cable Box', 'Cable Box',
   '{"id":"remote-0001","name":"Cable Box","version":1,"elementGroups":[{"layout":2,"elements":{"button":{"type":1,"properties":{"title":"Guide","pressRequest":{"serviceId":"SVC_AV_TV","zone":"Living Room","component":"Cable Box","logicalComponent":"TV_tuner","variantId":"1","request":"Guide"}}}}}]}');

------------------------------------------------------------------------------------------------
-- Requests each service accepts (the commands its screen sends).
------------------------------------------------------------------------------------------------
CREATE TEMP TABLE rq (grp, request);
INSERT INTO rq(grp, request) VALUES
  ('power', 'PowerOn'), ('power', 'PowerOff'),
  ('volume', 'VolumeUp'), ('volume', 'VolumeDown'), ('volume', 'SetVolume'), ('volume', 'MuteOn'), ('volume', 'MuteOff'),
  ('numbers', 'NumberZero'), ('numbers', 'NumberOne'), ('numbers', 'NumberTwo'), ('numbers', 'NumberThree'),
  ('numbers', 'NumberFour'), ('numbers', 'NumberFive'), ('numbers', 'NumberSix'), ('numbers', 'NumberSeven'),
  ('numbers', 'NumberEight'), ('numbers', 'NumberNine'), ('numbers', 'Enter'),
  ('nav', 'OSDCursorUp'), ('nav', 'OSDCursorDown'), ('nav', 'OSDCursorLeft'), ('nav', 'OSDCursorRight'),
  ('nav', 'OSDSelect'), ('nav', 'Menu'), ('nav', 'Exit'), ('nav', 'Info'),
  ('transport', 'Play'), ('transport', 'Pause'), ('transport', 'Stop'), ('transport', 'SkipUp'),
  ('transport', 'SkipDown'), ('transport', 'ScanUp'), ('transport', 'ScanDown'),
  ('tv', 'ChannelAnalogUp'), ('tv', 'ChannelAnalogDown'), ('tv', 'SetChannel'), ('tv', 'Guide'),
  ('tv', 'LastChannel'), ('tv', 'Record'), ('tv', 'Rewind'), ('tv', 'FastForward'),
  ('disc', 'TrayOpen'), ('disc', 'Title'), ('disc', 'PopUpTitle'), ('disc', 'DiskUp'), ('disc', 'DiskDown'),
  ('appletv', 'Home'), ('appletv', 'Return'),
  ('radio', 'SeekUp'), ('radio', 'SeekDown'), ('radio', 'IncrementRadioFrequency'),
  ('radio', 'DecrementRadioFrequency'), ('radio', 'SetRadioFrequency'), ('radio', 'FrequencyDirect'),
  ('radio', 'NumberPoint'), ('radio', 'IncrementPreset'), ('radio', 'DecrementPreset'),
  ('presets', 'SelectPresetOne'), ('presets', 'SelectPresetTwo'), ('presets', 'SelectPresetThree'),
  ('presets', 'SelectPresetFour'), ('presets', 'SelectPresetFive'), ('presets', 'SelectPresetSix'),
  ('satradio', 'IncrementChannel'), ('satradio', 'DecrementChannel'), ('satradio', 'IncrementCategory'),
  ('satradio', 'DecrementCategory'), ('satradio', 'ChannelDirect'), ('satradio', 'SetChannel'),
  ('media', 'ToggleShuffle'), ('media', 'ToggleRepeat'), ('media', 'Seek'), ('media', 'LikeSong'),
  ('media', 'DislikeSong'),
  ('lighting', 'DimmerSet'), ('lighting', 'SwitchOn'), ('lighting', 'SwitchOff'), ('lighting', 'ButtonPressAndRelease'),
  ('shade', 'ShadeUp'), ('shade', 'ShadeDown'), ('shade', 'ShadeStop'), ('shade', 'ShadeSet'),
  ('fan', 'FanSet'), ('fan', 'FanOff'),
  ('hvac', 'IncreaseCoolPointTemperature'), ('hvac', 'DecreaseCoolPointTemperature'), ('hvac', 'SetCoolPointTemperature'),
  ('hvac', 'IncreaseHeatPointTemperature'), ('hvac', 'DecreaseHeatPointTemperature'), ('hvac', 'SetHeatPointTemperature'),
  ('hvac', 'IncreaseHumiditySetPoint'), ('hvac', 'DecreaseHumiditySetPoint'), ('hvac', 'SetHumiditySetPoint'),
  ('hvac', 'IncreaseHumidifyPoint'), ('hvac', 'DecreaseHumidifyPoint'), ('hvac', 'SetHumidifyPoint'),
  ('hvac', 'IncreaseDehumidifyPoint'), ('hvac', 'DecreaseDehumidifyPoint'), ('hvac', 'SetDehumidifyPoint'),
  ('hvac', 'SetHVACModeAuto'), ('hvac', 'SetHVACModeHeat'), ('hvac', 'SetHVACModeCool'), ('hvac', 'SetHVACModeOff'),
  ('hvac', 'SetFanModeOn'), ('hvac', 'SetFanModeAuto'), ('hvac', 'SetHumidityModeOn'), ('hvac', 'SetHumidityModeOff'),
  ('hvac', 'SetAwayStateAway'), ('hvac', 'SetAwayStateHome'),
  ('pool', 'IncrementPoolHeaterSetpoint'), ('pool', 'DecrementPoolHeaterSetpoint'), ('pool', 'SetPoolHeaterSetpoint'),
  ('pool', 'IncrementSpaHeaterSetpoint'), ('pool', 'DecrementSpaHeaterSetpoint'), ('pool', 'SetSpaHeaterSetpoint'),
  ('pool', 'EnablePoolHeater'), ('pool', 'DisablePoolHeater'), ('pool', 'TogglePoolHeater'),
  ('pool', 'EnableSpaHeater'), ('pool', 'DisableSpaHeater'), ('pool', 'ToggleSpaHeater'),
  ('pool', 'SetSpaModeOn'), ('pool', 'SetSpaModeOff'), ('pool', 'SetWaterfallModeOn'), ('pool', 'SetWaterfallModeOff'),
  ('pool', 'SetPumpModeOn'), ('pool', 'SetPumpModeOff'), ('pool', 'TogglePumpMode'),
  ('pool', 'SetPumpSpeedHigh'), ('pool', 'SetPumpSpeedLow'),
  ('pool', 'SetAuxiliary1On'), ('pool', 'SetAuxiliary1Off'), ('pool', 'SetAuxiliary2On'), ('pool', 'SetAuxiliary2Off'),
  ('pool', 'SetAuxiliary3On'), ('pool', 'SetAuxiliary3Off'), ('pool', 'SetAuxiliary4On'), ('pool', 'SetAuxiliary4Off'),
  ('security', 'ArmAlarmAway'), ('security', 'ArmAlarmStay'), ('security', 'DisarmAlarm'),
  ('security', 'BypassZone'), ('security', 'UnBypassZone'), ('security', 'KeypadPanic'),
  ('security', 'KeypadFire'), ('security', 'KeypadMedical'), ('security', 'KeypadPolice'),
  ('camera', 'PanLeft'), ('camera', 'PanRight'), ('camera', 'TiltUp'), ('camera', 'TiltDown'),
  ('camera', 'ZoomIn'), ('camera', 'ZoomOut'), ('iris', 'IrisOpen'), ('iris', 'IrisClose'),
  ('lock', 'LockDoorLock'), ('lock', 'UnlockDoorLock'),
  ('garage', 'OpenGarageDoor'), ('garage', 'CloseGarageDoor'), ('garage', 'StopGarageDoor'), ('garage', 'ToggleGarageDoor'),
  ('entry', 'OpenDoor'),
  ('fireplace', 'Fireplace On'), ('fireplace', 'Fireplace Off'), ('fireplace', 'Flame High'), ('fireplace', 'Flame Low');

-- service type -> request groups
CREATE TEMP TABLE svcrq (type, grp);
INSERT INTO svcrq(type, grp) VALUES
  ('SVC_AV_TV', 'power'), ('SVC_AV_TV', 'volume'), ('SVC_AV_TV', 'numbers'), ('SVC_AV_TV', 'nav'),
  ('SVC_AV_TV', 'tv'), ('SVC_AV_TV', 'transport'),
  ('SVC_AV_SATELLITETV', 'power'), ('SVC_AV_SATELLITETV', 'volume'), ('SVC_AV_SATELLITETV', 'numbers'),
  ('SVC_AV_SATELLITETV', 'nav'), ('SVC_AV_SATELLITETV', 'tv'), ('SVC_AV_SATELLITETV', 'transport'),
  ('SVC_AV_ENHANCEDDVD', 'power'), ('SVC_AV_ENHANCEDDVD', 'volume'), ('SVC_AV_ENHANCEDDVD', 'nav'),
  ('SVC_AV_ENHANCEDDVD', 'transport'), ('SVC_AV_ENHANCEDDVD', 'disc'),
  ('SVC_AV_DVD', 'power'), ('SVC_AV_DVD', 'volume'), ('SVC_AV_DVD', 'nav'), ('SVC_AV_DVD', 'transport'),
  ('SVC_AV_DVD', 'disc'),
  ('SVC_AV_CD', 'power'), ('SVC_AV_CD', 'volume'), ('SVC_AV_CD', 'transport'), ('SVC_AV_CD', 'disc'),
  ('SVC_AV_CD', 'numbers'),
  ('SVC_AV_APPLEREMOTEMEDIASERVER', 'power'), ('SVC_AV_APPLEREMOTEMEDIASERVER', 'volume'),
  ('SVC_AV_APPLEREMOTEMEDIASERVER', 'nav'), ('SVC_AV_APPLEREMOTEMEDIASERVER', 'transport'),
  ('SVC_AV_APPLEREMOTEMEDIASERVER', 'appletv'),
  ('SVC_AV_AMRADIO', 'power'), ('SVC_AV_AMRADIO', 'volume'), ('SVC_AV_AMRADIO', 'radio'),
  ('SVC_AV_AMRADIO', 'presets'), ('SVC_AV_AMRADIO', 'numbers'),
  ('SVC_AV_FMRADIO', 'power'), ('SVC_AV_FMRADIO', 'volume'), ('SVC_AV_FMRADIO', 'radio'),
  ('SVC_AV_FMRADIO', 'presets'), ('SVC_AV_FMRADIO', 'numbers'),
  ('SVC_AV_SATELLITERADIO', 'power'), ('SVC_AV_SATELLITERADIO', 'volume'), ('SVC_AV_SATELLITERADIO', 'satradio'),
  ('SVC_AV_SATELLITERADIO', 'presets'), ('SVC_AV_SATELLITERADIO', 'numbers'),
  ('SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO', 'power'), ('SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO', 'volume'),
  ('SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO', 'transport'), ('SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO', 'media'),
  ('SVC_AV_SAVANTMUSIC', 'power'), ('SVC_AV_SAVANTMUSIC', 'volume'), ('SVC_AV_SAVANTMUSIC', 'transport'),
  ('SVC_AV_SAVANTMUSIC', 'media'),
  ('SVC_AV_SONOS', 'power'), ('SVC_AV_SONOS', 'volume'), ('SVC_AV_SONOS', 'transport'), ('SVC_AV_SONOS', 'media'),
  ('SVC_ENV_LIGHTING', 'lighting'), ('SVC_ENV_SHADE', 'shade'), ('SVC_ENV_FAN', 'fan'), ('SVC_ENV_HVAC', 'hvac'),
  ('SVC_ENV_POOLANDSPA', 'pool'), ('SVC_ENV_SECURITYSYSTEM', 'security'), ('SVC_ENV_SECURITYCAMERA', 'camera'),
  ('SVC_ENV_DOORLOCK', 'lock'), ('SVC_ENV_GARAGE', 'garage'), ('SVC_ENV_ENTRY', 'entry'),
  ('SVC_ENV_GENERALRELAYCONTROLLEDDEVICE', 'power'), ('SVC_ENV_GENERALTRIGGERCONTROLLEDDEVICE', 'power'),
  ('SVC_GEN_GENERIC', 'fireplace');

INSERT INTO ServiceImplementationRequests(request)
SELECT DISTINCT request FROM rq ORDER BY request;

INSERT INTO ServiceImplementationRequestMap(ServiceImplementationRequests_id,
  ServiceImplementationZonedService_id, isInterService)
SELECT DISTINCT r.id, s.id, 0
FROM ServiceImplementationZonedService s
JOIN svcrq ON svcrq.type = s.serviceType
JOIN rq ON rq.grp = svcrq.grp
JOIN ServiceImplementationRequests r ON r.request = rq.request
ORDER BY s.id, r.id;

-- The garage camera also takes the brightness (iris) commands.
INSERT INTO ServiceImplementationRequestMap(ServiceImplementationRequests_id,
  ServiceImplementationZonedService_id, isInterService)
SELECT r.id, s.id, 0
FROM ServiceImplementationZonedService s
JOIN rq ON rq.grp = 'iris'
JOIN ServiceImplementationRequests r ON r.request = rq.request
WHERE s.component = 'Garage Camera';

INSERT INTO ServiceImplementationRequestMapEnabled(requestMapID, enabled)
SELECT id, 1 FROM ServiceImplementationRequestMap;
