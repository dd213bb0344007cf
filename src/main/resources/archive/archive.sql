-- Tables of the archive database (the settings ArchiveDB, ArchiveDBUser, ArchiveDBPassword name it).

-- the forward queue: one order per row (com.melvitro.dto.forward.ForwardDto)
create table forward_order (
  pk bigint auto_increment primary key,
  forward_type varchar(32),
  data_file blob,
  inst_cnt int,
  destination varchar(255),
  creation_date_time bigint,
  retry int,
  called_aet varchar(64),
  calling_aet varchar(64),
  forward_group varchar(255),
  pat_uid varchar(64),
  sty_uid varchar(64),
  ser_uid varchar(64),
  order_status varchar(32),
  error_status varchar(32),
  last_err varchar(1024),
  touched_date_time timestamp,
  props varchar(4000),
  creation_node varchar(255),
  active int
);

-- the system reports made here or collected from other nodes (com.melvitro.dto.sysreport.SysReportDto)
create table sys_report (
  pk bigint auto_increment primary key,
  creation_date_time bigint,
  crea_node varchar(255),
  report_name varchar(255),
  limit_report boolean,
  report blob,
  insert_time bigint,
  load_node varchar(255),
  load_node_route varchar(1024),
  load_node_name varchar(255),
  server_group varchar(255),
  info varchar(1024),
  cnt_limit_reached varchar(8),
  fs_limit_reached varchar(8),
  fq_limit_reached varchar(8),
  log_limit_reached varchar(8),
  mem_limit_reached varchar(8),
  load_limit_reached varchar(8),
  fq_info varchar(255),
  log_info varchar(255)
);

-- the log events of the archive's devices (com.melvitro.dto.log.LogEventDto)
create table log_event (
  pk bigint auto_increment primary key,
  log_level varchar(16),
  message varchar(4000),
  action varchar(255),
  device varchar(255),
  event_time timestamp,
  host varchar(255),
  err_msg varchar(4000)
);

-- the patients, studies and orders that HL7 registrations, orders, updates and merges keep
-- (com.melvitro.dto.patient.PatientDto, study.StudyDto, order.OrderDto)
create table patient (
  pk bigint auto_increment primary key,
  pat_id varchar(64),
  pat_id_issuer varchar(64),
  pat_name varchar(255),
  pat_birthdate varchar(16),
  pat_sex varchar(8)
);

create table study (
  pk bigint auto_increment primary key,
  patient_fk bigint,
  study_iuid varchar(64),
  accession_no varchar(64),
  study_desc varchar(255)
);

create table archive_order (
  pk bigint auto_increment primary key,
  patient_fk bigint,
  placer_order_no varchar(64),
  filler_order_no varchar(64),
  accession_no varchar(64),
  order_status varchar(16),
  proc_desc varchar(255),
  study_iuid varchar(64)
);
