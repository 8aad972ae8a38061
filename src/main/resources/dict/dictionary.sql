create table dictionary (
  fs_dict_item_id varchar(64) not null primary key,
  fs_type varchar(64) not null,
  fs_type_desc varchar(128),
  fs_item_code varchar(64) not null,
  fs_item_desc varchar(128),
  fs_parent_type varchar(64),
  fs_class varchar(64),
  fi_level int not null default 0,
  fs_status varchar(1) default '0'
);
