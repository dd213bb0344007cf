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
